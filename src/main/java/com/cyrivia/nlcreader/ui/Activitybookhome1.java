/*
 * Builds the library home page from three asynchronous RemoteApi requests: recommended books in a
 * gallery, a ranking list and all classifications. Each response lands in a callback named by a
 * string; the callback stores its item list in a field and attaches an adapter, and the click
 * handlers later read those lists by position. A tap on a book puts it in BookDetailActivity's
 * static field before opening that screen. Search, "more" and classification taps each set a
 * different NlcReaderApplication.markStr value, then open BookListActivity. Without a network at
 * creation no request is made and the page stays empty.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.AllClassificationAdapter;
import com.cyrivia.nlcreader.adapter.BooksRecommendAdapter;
import com.cyrivia.nlcreader.adapter.BooksTopListAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.AllClassification;
import com.cyrivia.nlcreader.models.opac.AllClassificationItems;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.models.opac.BookManagerTopItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

/*
 * 图书馆首页页面
 */
public class Activitybookhome1 extends NlcReadActivity {

	/**
	 * These fields stay null until their callbacks run, and the click listeners index into them by
	 * position.
	 */
	private List<BookManagerTop> mBookManagerTopList;
	private List<BookManagerTop> mBookManagerTopRankingList;
	private List<AllClassification> allClassifications;

	/**
	 * Reads mBookManagerTopRankingList by position and opens the detail screen through
	 * ActivityUtil.gotoActivity.
	 */
	AdapterView.OnItemClickListener myItemlistener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BookDetailActivity.mBookManagerTop = mBookManagerTopRankingList
					.get(position);
			ActivityUtil.gotoActivity(Activitybookhome1.this,
					BookDetailActivity.class);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs only when a network is available; otherwise not even the search and "more"
		// click handlers are attached.
		if (ActivityUtil.isNetworkAvailable()) {
			init();
		}
	}

	public void init() {

		// 本页面的推荐图书
		RemoteApi.booksRecommend(aq, this, "booksRecommendCallback");
		// 本页的排行榜
		RemoteApi.bookManagerTop(aq, 1, 10, this, "bookManagerTopCallbook");
		// 全部分类
		RemoteApi.allClassification(aq, this, "allClassificationCallback");

		((MyQuery) aq.id(R.id.search)).clicked(this, "searchCallback");
		((MyQuery) aq.id(R.id.moreBookslist)).clicked(this, "bookTopMore");
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing BookListActivity in the task and closes any
	 * activities stacked above it.
	 */
	public void bookTopMore(View view) {
		NlcReaderApplication.markStr = NlcReaderApplication.bookslistmore;
		Intent in = new Intent(this, BookListActivity.class);
		in.putExtra("title", "排行榜");
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}

	public void searchCallback(View view) {
		String search = aq.id(R.id.searchtext).getText().toString();
		// An empty keyword shows an alert and stays on this page; otherwise markStr is set to
		// booksearchList and the keyword is handed to BookListActivity.
		if (ActivityUtil.isEmpty(search)) {
			ActivityUtil.alert(this, "提示", "请输入关键词");
		} else {
			// 关键词搜索需要跳转
			NlcReaderApplication.markStr = NlcReaderApplication.booksearchList;
			ActivityUtil.gotoActivity(this, BookListActivity.class, search);
		}
	}

	/**
	 * 本页面的推荐图书
	 * 
	 * @param url
	 * @param bmt
	 * @param status
	 */
	public void booksRecommendCallback(String url, BookManagerTopItems bmt,
			AjaxStatus status) {
		// Only this callback alerts on a null response; the ranking and classification callbacks
		// skip silently.
		if (bmt == null) {
			ActivityUtil.alert(this, "提示", "数据获取失败");
		} else {
			mBookManagerTopList = bmt.items;
			BooksRecommendAdapter bra = new BooksRecommendAdapter(this,
					bmt.items);
			aq.id(R.id.gallery1).adapter(bra).itemClicked(myItemlistener);
			// Starts the gallery near its middle: more than eight items selects index 5, otherwise
			// count / 2 - 1 floored at 0. Example: 9 items select 5, 5 items select 1, and 1 or 0
			// items select 0.
			if (bra.getCount() > 8) {
				((MyQuery) aq.id(R.id.gallery1)).setSelection(5);
			} else {
				((MyQuery) aq.id(R.id.gallery1)).setSelection(Math.max(0, bra.getCount() / 2 - 1));
			}
		}
	}

	AdapterView.OnItemClickListener myItemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Gallery positions map straight onto mBookManagerTopList because the adapter was
			// built from that same list.
			BookDetailActivity.mBookManagerTop = mBookManagerTopList
					.get(position);

			Intent intent = new Intent(Activitybookhome1.this,
					BookDetailActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 排行榜
	 * 
	 * @param url
	 * @param bmt
	 * @param status
	 */
	public void bookManagerTopCallbook(String url, BookManagerTopItems bmt,
			AjaxStatus status) {
		if (bmt != null) {
			mBookManagerTopRankingList = bmt.items;
			BooksTopListAdapter btla = new BooksTopListAdapter(this, bmt.items,
					3);
			// Clicks reach rankingListCallback by method name rather than through a listener
			// object.
			aq.id(R.id.paihangList).adapter(btla)
					.itemClicked(this, "rankingListCallback");
		}
	}

	/**
	 * 跳转到图书的详情
	 * 
	 * @param arg0
	 * @param arg1
	 * @param position
	 * @param arg3
	 */
	public void rankingListCallback(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// Index into the ranking list stored by bookManagerTopCallbook, passed on through the
		// static detail field.
		BookDetailActivity.mBookManagerTop = mBookManagerTopRankingList
				.get(position);
		ActivityUtil.gotoActivity(this, BookDetailActivity.class);

	}

	/**
	 * 全部分类
	 * 
	 * @param url
	 * @param acfi
	 * @param status
	 */
	public void allClassificationCallback(String url,
			AllClassificationItems acfi, AjaxStatus status) {

		if (acfi != null) {
			allClassifications = acfi.items;
			AllClassificationAdapter acfa = new AllClassificationAdapter(this,
					acfi.items, 12);
			aq.id(R.id.quanbufenleiList).adapter(acfa)
					.itemClicked(myItemlistener1);
		}
	}

	AdapterView.OnItemClickListener myItemlistener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AllClassification at = allClassifications.get(position);
			Intent in;
			// markStr is set to booksAllList before the start, and fenLeiId is sent as a String
			// built from at.id.
			NlcReaderApplication.markStr = NlcReaderApplication.booksAllList;
			in = new Intent(Activitybookhome1.this, BookListActivity.class);

			in.putExtra("title", at.title);
			in.putExtra("fenLeiId", at.id + "");

			startActivity(in);
		}
	};

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_home1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
