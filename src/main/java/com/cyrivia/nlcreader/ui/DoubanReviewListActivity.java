/*
 * Lists reviews for NlcReaderApplication.book, looked up by its ISBN in pages of page_size
 * entries. The fetch runs synchronously on the UI thread, which onCreate allows by relaxing
 * StrictMode. Each call to doubanReview appends one page to messageList. Page 1 also adds the
 * "more" footer and the adapter, and the footer goes away once a page comes back short. Tapping an
 * entry puts it in DetailDoubanReviewActivity.mReviewEntry and opens that screen.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.DoubanReviewArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;
import com.cyrivia.nlcreader.util.ReviewEntry;
import com.cyrivia.nlcreader.util.ReviewFeed;

import java.util.ArrayList;
import java.util.List;

public class DoubanReviewListActivity extends NlcReadActivity {

	// 更多按钮
	private LinearLayout more;
	// 存储ReviewEntrys对象的list
	private List<ReviewEntry> messageList = new ArrayList<ReviewEntry>();
	// 书评列表Adapter
	private DoubanReviewArrayAdapter doubanReviewAdapter;
	private String isbn;
	private int page;
	private int page_size;

	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 允许在主线程中访问网络
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		((MyQuery) aq.id(R.id.opac_search_detail_top_exitbutton)).clicked(this,
				"goback");
		// 设置页面标题
		((MyQuery) aq.id(R.id.detail_douban_review_top_title)).text(NlcReaderApplication.book.title+"书评");
		
		// page is 1-based. page_size is used both as the request size and as the threshold that
		// marks the last page.
		page = 1;
		page_size = 10;
		//取得ISBN
		isbn = NlcReaderApplication.book.isbn;
		//取得书评列表
		doubanReview(isbn,page);
	}

	/**
	 * Loads one page and appends it to messageList. A null or empty first page adds one
	 * placeholder entry carrying the no-reviews message instead; a failed later page adds nothing.
	 */
	private void doubanReview(String isbn,int page) {
		// This call blocks until the page arrives, so the screen stalls for the length of the
		// request.
		ReviewFeed result = RemoteApi.doCheckedInBackground(isbn, page, page_size);
		if (page == 1 && (result == null || result.getEntries() == null 
				|| result.getEntries().size() == 0)) {
			// 设置没有书评的时候提示信息 
			ReviewEntry re = new ReviewEntry();
			re.setNullMessage("目前还没有该书的评论");
			messageList.add(re);
			// The placeholder list gets its own adapter without an item-click binding or a footer,
			// so tapping the message opens nothing.
			aq.id(R.id.douban_review_listview).adapter(
					new DoubanReviewArrayAdapter(aq.getContext(), messageList));
		} else if (result != null && result.getEntries() != null) {
			// 返回列表不为0,将当前页面的每一个数据添加到集合中去
			messageList.addAll(result.getEntries());
			// The footer, its listener and the shared adapter are set up only once, on the first
			// successful page, and later pages reuse them.
			if (page == 1) {
				more = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listview_button,	null);
				TextView moreButton = (TextView) more.findViewById(R.id.listview_button);
				moreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 加载剩下的数据的时候
							DoubanReviewListActivity.this.page ++ ;
							// The next page is loaded synchronously first, so notifyDataSetChanged
							// already sees its entries in messageList.
							doubanReview(DoubanReviewListActivity.this.isbn,DoubanReviewListActivity.this.page);
							doubanReviewAdapter.notifyDataSetChanged();
						}
				});
				// The footer is added before the adapter, the order ListView needs on older
				// Android versions.
				aq.id(R.id.douban_review_listview).getListView().addFooterView(more);
				doubanReviewAdapter = new DoubanReviewArrayAdapter(aq.getContext(), messageList);
				aq.id(R.id.douban_review_listview).adapter(doubanReviewAdapter).itemClicked(this, "detailDoubanCallback");
			}
			// Example: 7 entries (< 10) mark the last page and remove the button. Exactly 10 keeps
			// it, so a following empty page removes it instead.
			if(result.getEntries().size() == 0 || result.getEntries().size() < page_size)
				aq.id(R.id.douban_review_listview).getListView().removeFooterView(more);
		}
	}
	public void detailDoubanCallback(AdapterView<?> parent, View view,int position, long id) {
		// position indexes messageList directly, and the stored entry is what
		// DetailDoubanReviewActivity reads in onCreate.
		DetailDoubanReviewActivity.mReviewEntry = messageList.get(position);
		if(DetailDoubanReviewActivity.mReviewEntry != null){
			// The book title is passed along to gotoActivity together with the target screen.
			ActivityUtil.gotoActivity(this, DetailDoubanReviewActivity.class, NlcReaderApplication.book.title);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_douban_review_list;
	}
}
