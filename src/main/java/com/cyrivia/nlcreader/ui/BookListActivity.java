/*
 * Shows a paged list of books in one of three modes, chosen in onCreate by comparing
 * NlcReaderApplication.markStr with NlcReaderApplication.bookslistmore (bestseller ranking),
 * booksAllList (books of the category in the "fenLeiId" extra) and booksearchList (keyword search
 * on the "param" extra). onCreate asks for page 1 of 10, and the footer button raises the page
 * counter i and asks for the next page in the same mode. Each callback appends the page to the
 * list for its mode. On page 1 it also adds the footer and the adapter, and it removes the footer
 * once a page comes back short. Tapping a row stores that book in
 * BookDetailActivity.mBookManagerTop and opens that screen.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.BooksAllFenLeiListAdapter;
import com.cyrivia.nlcreader.adapter.BooksTopListAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.BookByTag;
import com.cyrivia.nlcreader.models.opac.BookByTagItems;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.models.opac.BookManagerTopItems;
import com.cyrivia.nlcreader.models.opac.SearchBookListItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/*
 * 书籍列表Activity,通用
 */
@SuppressLint("ParserError")
public class BookListActivity extends NlcReadActivity {
	
	// listview Adapter
	private BooksTopListAdapter btla;
	// listview Adapter
	private  BooksAllFenLeiListAdapter bafla;

	// listview 加载更多按钮
	private Button footbtn;
	// 加载更多时，传给服务器的i值
	private int i = 1;
	// listview Adapter
	private BooksTopListAdapter btla1;
	// 标题
	private String title = "";
	private ListView booklist;
	 /**
	  * Holds the category results gathered so far; it is created only in category mode, and the
	  * row click reads it only in that mode.
	  */
	 private List<BookByTag> BookByTaglist;
	/**
	 * Shared by the bestseller and search modes, each of which creates it in onCreate before its
	 * first request.
	 */
	private List<BookManagerTop> BookManagerToplist;
	/**
	 * Inflated once and reused: a callback adds it on page 1 and removes it when a page has fewer
	 * than 10 items.
	 */
	private View footView;

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定后退的点击事件
		((MyQuery) aq.id(R.id.backbtn)).clicked(this, "goback");
		booklist = (ListView) findViewById(R.id.booksList);
		booklist.setOnItemClickListener(myItemlistener);
		// The null parent is fine here because the view is attached later through addFooterView in
		// a callback.
		footView= getLayoutInflater().inflate(R.layout.listview_foot, null);
		footbtn = (Button) footView.findViewById(R.id.footbtn);
		// ListView添加注册监听事件
		footbtn.setOnClickListener(listener);
		
		// 判断是否是书籍畅销榜加载更多
		if (NlcReaderApplication.markStr == NlcReaderApplication.bookslistmore) {
			BookManagerToplist = new ArrayList<BookManagerTop>();
			// 请求数据
			RemoteApi.bookManagerTop(aq,i, 10, this,
					"bookManagerTopCallbook");
		}
		// 获取传过来的页面标题
		title = getIntent().getStringExtra("title");
		// The header text is replaced only when a non-empty title was passed, so an absent extra
		// keeps the layout's default title.
		if (!ActivityUtil.isEmpty(title)) {
			((MyQuery) aq.id(R.id.table_title)).text(title);
		}
		// 判断是否是加载首页的边栏加载更多
		if (NlcReaderApplication.markStr == NlcReaderApplication.booksAllList) {
			String fenLeiId = getIntent().getStringExtra("fenLeiId");
			
			BookByTaglist = new ArrayList<BookByTag>();
			// The literal 1 matches the starting value of i, so the click listener's i++ asks for
			// page 2 next.
			RemoteApi.getBookByTag(aq,fenLeiId, 1, 10, this,
					"getBookByTagCallback");
		}
		// 判断是否是首页搜索框进入活动
		if(NlcReaderApplication.markStr == NlcReaderApplication.booksearchList){
			String searchword = getIntent().getStringExtra("param");
			BookManagerToplist=new ArrayList<BookManagerTop>();
			RemoteApi.jingDiansearchBook(aq, 1, 10, searchword, this, "searchBookCallback");
		}
	}
	
	
	/**
	 * 经典搜索回调函数
	 * @param url
	 * @param sbl
	 * @param status
	 */
	public void searchBookCallback(String url, SearchBookListItems sbl,
			AjaxStatus status) {
		// A null response steps i back, so the next click asks for the same page again, and i
		// never drops below 1. Example: a click raises i from 2 to 3, the reply is null, i returns
		// to 2, and the next click asks for page 3 again.
		if (sbl == null) {
			if (i > 1) i--;
			ActivityUtil.alert(this, "提示", "数据获取失败");
			return;
		} else if(sbl.items!=null && (sbl.items.size() != 0 || i!=1)){
			BookManagerToplist.addAll(sbl.items);
			if (i == 1) {
				// The footer is added before setAdapter, the order ListView needs on older Android
				// versions.
				booklist.addFooterView(footView);// 添加底部加载更多按钮
				btla1 = new BooksTopListAdapter(this, BookManagerToplist,0);
				booklist.setAdapter(btla1);
			}
			// Example: 7 items (< 10) mark the last page and drop the button. A final page of
			// exactly 10 keeps it, and the next click then gets an empty page that removes it.
			if (sbl.items.size() < 10) {
				booklist.removeFooterView(footView);// 移去加载更多按钮
			}

			// btla1 was created on page 1, so later pages only need to notify it of the appended
			// items.
			btla1.notifyDataSetChanged();
		}else{
			ActivityUtil.showToast(aq.getContext(), "没有搜索到任何相匹配的信息!");
			return;
		}
	}

	/**
	 * 
	 * 传过来的是所有书籍畅销榜的回调函数
	 * 
	 * @param url
	 * @param bmt
	 * @param status
	 */
	public void bookManagerTopCallbook(String url, BookManagerTopItems bmt,
			AjaxStatus status) {
		if (bmt == null) {
			if (i > 1) i--;
			ActivityUtil.alert(this, "提示", "数据获取失败");
			return;
		} else if (bmt.items!=null &&(i != 1 || bmt.items.size() != 0)) {

			// Uses the same paging rules as searchBookCallback, with btla in place of btla1.
			BookManagerToplist.addAll(bmt.items);
			if (i == 1) {
				booklist.addFooterView(footView);// 添加底部加载更多按钮
				btla= new BooksTopListAdapter(this,
						BookManagerToplist,0);
				booklist.setAdapter(btla);
			}
			if (bmt.items.size() < 10) {
				booklist.removeFooterView(footView);// 移去加载更多按钮
			}

			btla.notifyDataSetChanged();

		} else {
			ActivityUtil.showToast(aq.getContext(), "没有搜索到任何相匹配的信息!");
			return;
		}

	}

	// listview 加载更多按钮点击事件监听
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The page number is raised before the request, and a callback that gets null
				// steps it back.
				i++;
				// 判断是不是从所有畅销书籍传递的加载更多
				if (NlcReaderApplication.markStr == NlcReaderApplication.bookslistmore) {

					// 加载剩下的数据
					RemoteApi.bookManagerTop(aq,i, 10, BookListActivity.this,
							"bookManagerTopCallbook");

				}
				
				if (NlcReaderApplication.markStr == NlcReaderApplication.booksAllList) {
					// The category id is read from the intent again on each click, so it stays the
					// same one onCreate used.
					String fenLeiId = getIntent().getStringExtra("fenLeiId");
					
					RemoteApi.getBookByTag(aq,fenLeiId, i, 10, BookListActivity.this,
							"getBookByTagCallback");
					
					
				}
				if(NlcReaderApplication.markStr == NlcReaderApplication.booksearchList){
					String searchword = getIntent().getStringExtra("param");
					RemoteApi.jingDiansearchBook(aq, i, 10, searchword, BookListActivity.this, "searchBookCallback");
				}
			}
		};

	/**
	 * 按分类取得书籍的回调函数
	 * @param url
	 * @param bbt
	 * @param status
	 */
	public void getBookByTagCallback(String url, BookByTagItems bbt,
			AjaxStatus status) {

		if (bbt == null) {
			if (i > 1) i--;
			ActivityUtil.alert(this, "提示", "数据获取失败");
			return;
		} else if(bbt.items != null && (i != 1 || bbt.items.size() != 0  )){

			// Uses the same paging rules as the other callbacks, but fills BookByTaglist and the
			// category adapter bafla.
			BookByTaglist.addAll(bbt.items);
			if (i == 1) {
				booklist.addFooterView(footView);// 添加底部加载更多按钮
				bafla = new BooksAllFenLeiListAdapter(this,BookByTaglist,0);
				booklist.setAdapter(bafla);
			}
			if (bbt.items.size() < 10) {
				booklist.removeFooterView(footView);// 移去加载更多按钮
			}

			bafla.notifyDataSetChanged();

		} else {
			ActivityUtil.showToast(aq.getContext(), "没有搜索到任何相匹配的信息!");
			return;
		}

	}

	AdapterView.OnItemClickListener myItemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//判断是不是所有页面的listview项点击事件
			if (NlcReaderApplication.markStr == NlcReaderApplication.booksAllList) {
				// A category result is copied field by field into a BookManagerTop, because the
				// detail screen reads its book only from a field of that type.
				BookManagerTop tempBookManagerTop = new BookManagerTop();

				tempBookManagerTop.coverImage = BookByTaglist
						.get(position).coverImage;
				tempBookManagerTop.creator = BookByTaglist.get(position).creator;
				tempBookManagerTop.description = BookByTaglist
						.get(position).description;
				tempBookManagerTop.id = BookByTaglist.get(position).id;
				tempBookManagerTop.isbn = BookByTaglist.get(position).isbn;
				tempBookManagerTop.publisher = BookByTaglist
						.get(position).publisher;
				tempBookManagerTop.thumbImage = BookByTaglist
						.get(position).thumbImage;
				tempBookManagerTop.title = BookByTaglist.get(position).title;
				tempBookManagerTop.score = BookByTaglist.get(position).score;

				// The detail screen gets its book from this static field rather than from the
				// intent, so the field is set before startActivity.
				BookDetailActivity.mBookManagerTop = tempBookManagerTop;
			} else {
				BookDetailActivity.mBookManagerTop = BookManagerToplist
						.get(position);
			}

			// 进入到具体的书籍详细信息中去
			Intent intent = new Intent(BookListActivity.this,
					BookDetailActivity.class);
			startActivity(intent);

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
