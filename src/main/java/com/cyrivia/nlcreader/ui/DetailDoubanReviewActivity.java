/*
 * Shows one review handed over through the static mReviewEntry. The title, first author and
 * publish time are shown right away. The full text is read on a background thread from the
 * review's web page and passed back through the handler, which fills the text view and hides the
 * progress bar. onDestroy clears the static so the entry does not carry over to the next visit.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.gov.nlc.ndlib.R;

import com.google.gdata.data.Person;
import com.cyrivia.nlcreader.api.WS;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;
import com.cyrivia.nlcreader.util.ReviewEntry;
import com.cyrivia.nlcreader.api.ServerConfig;

public class DetailDoubanReviewActivity extends NlcReadActivity {

	/**
	 * The list screen sets this before starting the activity. When it is null, onCreate only shows
	 * an error alert.
	 */
	public static ReviewEntry mReviewEntry;
	/**
	 * SUCCEED and FAIL are private what-codes that tell the handler which outcome a message
	 * carries.
	 */
	private static final int SUCCEED = 291;
	private static final int FAIL = 292;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((MyQuery) aq.id(R.id.opac_search_detail_top_exitbutton)).clicked(this,
				"goback");
		
		String top_title = getIntent().getStringExtra("param");
		((MyQuery) aq.id(R.id.detail_douban_review_top_title)).text(top_title+"书评");
		// 判断图书对象是否合法
		if (mReviewEntry != null) {
			//显示书评条目
			((MyQuery) aq.id(R.id.detail_douban_review_titel)).text(mReviewEntry.getTitle().getPlainText());
			((MyQuery) aq.id(R.id.detail_douban_review_author)).text("评论者："+((Person) mReviewEntry.getAuthors().get(0)).getName());
			((MyQuery) aq.id(R.id.detail_douban_review_time)).text("评论时间："+mReviewEntry.getPublished().toUiString());
			// Removing the fixed prefix leaves just the review id, which goes into the page
			// address in getDetailDoubanreview.
			id = mReviewEntry.getId().replace("http://api.douban.com/review/","");
			//异步取得详细书评
			new Thread(){
				@Override
				public void run() {
					getDetailDoubanreview(id);
				}
			}.start();
		} else {
			ActivityUtil.alert(this, "错误提示", "浏览失败!");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_detail_douban_review;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the entry means that opening this screen again without setting a new one shows
		// the error alert instead of a stale review.
		if (mReviewEntry != null) {
			mReviewEntry = null;
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. The progress
	 * bar is hidden whatever the outcome.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCEED:
				((MyQuery) aq.id(R.id.detail_douban_review_des))
				.text(msg.obj.toString());
				break;
			case FAIL:
				((MyQuery) aq.id(R.id.detail_douban_review_des))
				.text("没有读取到详细信息");
				break;
			default:
				break;
			}
			((MyQuery) aq.id(R.id.progressBar))
			.gone();
		};
	};

	public void getDetailDoubanreview(String id) {
		try {
			// The %s in the format string is replaced by the review id to form the page path on
			// the host from ServerConfig.host.
			String s = WS.url(String.format(ServerConfig.host("http://book.douban.com") + "/review/%s/", id)).get().getString();
			// Takes the text after the first v:description marker, up to the next closing span,
			// and strips br tags. If the marker is missing, index [1] throws, and the catch turns
			// that into FAIL just like a network error.
			String temp = s.split("(property=\"v:description\">)")[1].split("</span>")[0].replace("<br>", "").replace("<br/>", "");
			handler.obtainMessage(SUCCEED, temp).sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(FAIL).sendToTarget();
		}
	}
}
