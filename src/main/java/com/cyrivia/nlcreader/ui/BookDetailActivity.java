/*
 * Shows one book's details and a paged list of reviews fetched in the background, with actions to
 * read, collect and rate the book. The book is the static mBookManagerTop set before launch or,
 * when the intent carries a data string, a stored history row looked up by that id. onCreate fills
 * the header fields and starts the first review fetch on a worker thread. It also shows a progress
 * dialog that a second thread closes after a short delay. Reading is gated by canvisit, and the
 * login dialog's callback repeats that check; collecting and rating write records through FinalDb.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.DoubanReviewArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.LoginResult;
import com.cyrivia.nlcreader.models.opac.BookManagerHistory;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.models.opac.CommendScoreResult;
import com.cyrivia.nlcreader.models.opac.UserMessage;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;
import com.cyrivia.nlcreader.util.ReviewEntry;
import com.cyrivia.nlcreader.util.ReviewFeed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;
import com.cyrivia.nlcreader.api.ServerConfig;

@SuppressLint("ParserError")
public class BookDetailActivity extends NlcReadActivity {
	/**
	 * Static so the launching code can set it before starting this activity; onCreate reads it
	 * without a null check once the shortcut branch has run.
	 */
	public static BookManagerTop mBookManagerTop;
	/**
	 * Entries from every loaded page are appended here, so both the adapter and the item-click
	 * position refer to this one list.
	 */
	private List<ReviewEntry> messageList = new ArrayList<ReviewEntry>();
	private DoubanReviewArrayAdapter doubanReviewAdapter;
	/**
	 * Review page number, starting at 1 and raised by one on each load-more click before that page
	 * is fetched.
	 */
	private int page;
	private String isbn;
	/**
	 * Reviews requested per page, and also the size below which a page removes the load-more
	 * footer.
	 */
	private int pageSize;
	private FinalDb db; // 数据库
	private String fromDeskTopId;// 是否是桌面跳转进来的signId
	/**
	 * 加载更多评论的按钮
	 */
	private LinearLayout more;
	/**
	 * Kept so the login callback can dismiss the dialog it opened.
	 */
	private AlertDialog logindialog;
	/**
	 * Radio ids in score order, so index i stands for score i + 1.
	 */
	private int[] scoreRadioId = { R.id.radio_score_one,
			R.id.radio_score_two, R.id.radio_score_third,
			R.id.radio_score_four, R.id.radio_score_five,
			R.id.radio_score_six, R.id.radio_score_seven,
			R.id.radio_score_eight, R.id.radio_score_nine,
			R.id.radio_score_ten };

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this, true);
		page = 1;
		// Set before the review thread starts, because doubanReview reads pageSize on that thread.
		pageSize = 5;
		((MyQuery) aq.id(R.id.search_minute_collect_button)).clicked(this,
				"shouCangbtn");

		// A non-empty data string is treated as a history row id, so it must hold only digits for
		// Long.parseLong below.
		fromDeskTopId = this.getIntent().getDataString();
		NlcReaderApplication.DeskTopId = fromDeskTopId;
		FinalDb db = FinalDb.create(this, true);
		// 桌面跳转
		if (!ActivityUtil.isEmpty(fromDeskTopId)) {
			long id = Long.parseLong(fromDeskTopId);
			BookManagerHistory mBookManagerHistory = db.findById(id,
					BookManagerHistory.class);
			// A history row deleted since the shortcut was made leaves no book to show.
			if (mBookManagerHistory == null) {
				finish();
				return;
			}
			// Converts the stored history row into the shared book, so the rest of onCreate reads
			// from one source.
			mBookManagerTop = mBookManagerHistory.toBookManagerTop(this);
		}
		((MyQuery) aq.id(R.id.search_minute_data_image)).image(
				ServerConfig.host() + mBookManagerTop.thumbImage, true, true,
				0, R.drawable.book_default);
		((MyQuery) aq.id(R.id.search_minute_book_name_text))
				.text(mBookManagerTop.title);
		((MyQuery) aq.id(R.id.search_minute_book_author_text))
				.text(mBookManagerTop.creator);
		((MyQuery) aq.id(R.id.search_minute_publishHouse_text))
				.text(mBookManagerTop.publisher);
		((MyQuery) aq.id(R.id.search_minute_isbn_text))
				.text(mBookManagerTop.isbn);
		((MyQuery) aq.id(R.id.search_minute_book_present_text))
				.text(mBookManagerTop.description);
		((MyQuery) aq.id(R.id.search_minute_score_text))
				.text(mBookManagerTop.getScore());
		// Kept in a field so later pages requested by the footer reuse the same ISBN.
		isbn = mBookManagerTop.isbn;
		// The review request blocks, so it runs off the main thread, and doubanReview posts its UI
		// work back itself.
		Thread t = new Thread() {
			@Override
			public void run() {
				doubanReview(isbn, page);
			}
		};
		t.start();

		
		pd = new ProgressDialog(BookDetailActivity.this);
		pd.setCanceledOnTouchOutside(false);

		pd.setCancelable(false);
		pd.setMessage("加载中...");
		pd.show();
		// The dialog closes about 500 ms later by time alone, whether or not the reviews have
		// arrived.
		postDialog();
	}

	/**
	 * 关闭加载对话框的handler
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				break;
			}
			return false;
		}
	});
	/**
	 * 延时后通知handler关闭加载对话框
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Sleeps on its own thread so the main thread is not held; the handler, created on
				// the main thread with the activity, then dismisses pd there.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// handler发送空消息给handler这边的handleMessage
			handler.sendEmptyMessage(0);
		}
	};
	ProgressDialog pd;

	/**
	 * 启动延时关闭加载对话框的线程
	 */
	public void postDialog() {
		Thread t = new Thread(runnable);
		t.start();
	}

	/**
	 * 从豆瓣异步获取数据
	 */
	private void doubanReview(final String isbn, final int page) {
		// Blocks the calling worker thread until this page's result is ready, then hands the
		// outcome to the main thread.
		final ReviewFeed result = RemoteApi.doCheckedInBackground(isbn, page,
				pageSize);
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				// A failed request, missing entries or an empty first page all show one
				// placeholder entry that carries the no-reviews text; a failed later page adds
				// nothing.
				if (page == 1 && (result == null
						|| result.getEntries() == null
						|| result.getEntries().size() == 0)) {
					ReviewEntry review = new ReviewEntry();
					review.setNullMessage("目前还没有该书的评论");
					messageList.add(review);
					aq.id(R.id.search_minute_book_review_listview)
							.adapter(new DoubanReviewArrayAdapter(aq
									.getContext(), messageList));
					((ScrollView) findViewById(R.id.scrollview))
							.smoothScrollTo(0, 0);
				} else if (result != null && result.getEntries() != null) {
					messageList.addAll(result.getEntries());
					// Only the first successful page builds the footer and adapter; later pages
					// just append to messageList, and the footer click refreshes the existing
					// adapter.
					if (page == 1) {
						more = (LinearLayout) LayoutInflater.from(
								BookDetailActivity.this).inflate(
								R.layout.listview_button, null);
						TextView moreButton = (TextView) more
								.findViewById(R.id.listview_button);
						moreButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The page is advanced before the thread starts, and the thread
								// reads the field when it runs.
								BookDetailActivity.this.page++;
								// Both runnables go to the main thread in order, so the new
								// entries are appended before notifyDataSetChanged runs.
								Thread t = new Thread() {
									@Override
									public void run() {
										BookDetailActivity.this.doubanReview(
												isbn, BookDetailActivity.this.page);
										AQUtility.post(new Runnable() {
											@Override
											public void run() {
												doubanReviewAdapter
														.notifyDataSetChanged();
											}
										});
									}
								};
								t.start();
							}
						});
						aq.id(R.id.search_minute_book_review_listview)
								.getListView().addFooterView(more);
						// Kept in a field so the footer click can refresh it after later pages.
						doubanReviewAdapter = new DoubanReviewArrayAdapter(aq.getContext(),
										messageList);
						aq.id(R.id.search_minute_book_review_listview).adapter(doubanReviewAdapter).itemClicked(
										BookDetailActivity.this,
										"detailDoubanCallback");
						((ScrollView) findViewById(R.id.scrollview))
								.smoothScrollTo(0, 0);
					}
					// A short page means there are no more reviews: with pageSize 5, a page of 3
					// entries removes the footer, while a full page of 5 keeps it.
					if (result.getEntries().size() == 0
							|| result.getEntries().size() < pageSize) {
						aq.id(R.id.search_minute_book_review_listview)
								.getListView().removeFooterView(more);
					}
				}
			}
		});
	}

	public void detailDoubanCallback(AdapterView<?> parent, View view,
			int position, long id) {
		// Hands the chosen review over through a static field of the detail screen, then opens
		// that screen with the book title.
		DetailDoubanReviewActivity.mReviewEntry = messageList.get(position);
		if (DetailDoubanReviewActivity.mReviewEntry != null) {
			String book_name = mBookManagerTop.title;
			ActivityUtil.gotoActivity(this, DetailDoubanReviewActivity.class,
					book_name);
		}
	}

	/**
	 * Click handlers are bound by method-name strings, so the named public methods must keep these
	 * exact names and their View parameter.
	 */
	protected void onStart() {
		super.onStart();

		((MyQuery) aq.id(R.id.search_minute_ordering_button)).clicked(this,
				"readCallback");
		((MyQuery) aq.id(R.id.backbtn)).clicked(this, "goback");
		((MyQuery) aq.id(R.id.commendScore_button)).clicked(this,
				"buyBookCallback");
	}

	public void readCallback(View button) {
		if (mBookManagerTop != null) {
			ReaderActivity.UserInfo userInfo = ReaderActivity
					.getUserInfo(BookDetailActivity.this);
			// Without permission the user is asked to log in, and doLoginCallback then repeats
			// this check.
			if (!canvisit(userInfo, mBookManagerTop)) {
				showLoginDialog();
			} else {
				// The reader screen picks up the book from this application-wide field.
				NlcReaderApplication.book = mBookManagerTop;
				ActivityUtil
						.gotoActivity(this, BookCoverImageActivity.class);
			}
		}
	}

	@SuppressLint("ParserError")
	public void doLoginCallback(String url, LoginResult result,
			AjaxStatus status) {

		// Dismissed before any outcome is handled, so the dialog closes after both failed and
		// successful logins.
		if (logindialog != null) {
			logindialog.dismiss();
			logindialog = null;
		}
		if (result == null) {
			ActivityUtil.showToast(this, "登录出错，请重试");
		} else {
			if (result.code != LoginResult.SUCCESS) {
				if (ActivityUtil.isEmpty(result.errorMsg))
					result.errorMsg = "登录出错";
				ActivityUtil.showToast(this, result.errorMsg);
			} else {

				// Credentials come from static fields in ActivityUtil; saving them first lets
				// getUserInfo below see the new login.
				ReaderActivity.saveLoginInfo(this, result.autologin,
						ActivityUtil.loginusername,
						ActivityUtil.loginpassword, result.accountType);
				ReaderActivity.UserInfo userInfo = ReaderActivity
						.getUserInfo(BookDetailActivity.this);
				// A successful login can still lack the user type this book needs.
				if (!canvisit(userInfo, mBookManagerTop)) {
					ActivityUtil.showToast(this, "用户权限不够，无法访问");
				} else {
					NlcReaderApplication.book = mBookManagerTop;
					ActivityUtil.gotoActivity(this,
							BookCoverImageActivity.class);
				}
			}
		}

	}

	private void showLoginDialog() {
		logindialog = ActivityUtil.showLoginDialog(aq, this, this,
				"doLoginCallback", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 判断用户是否有阅读该书的权限
	 * 
	 * @param userInfo 登录用户信息
	 * @param item 图书，userTypes为需要的用户级别
	 * @return
	 */
	private boolean canvisit(ReaderActivity.UserInfo userInfo,
			BookManagerTop item) {
		// Example: empty userTypes lets anyone read; "01,00" allows reading through its 00 entry
		// even with no user; "01,02" with no saved user is denied; in every other case the user's
		// own canVisit decides on the full comma list.
		if (ActivityUtil.isEmpty(item.userTypes))
			return true;
		// 用户组有00 登录所有用户都可阅读
		String[] userTypes = item.userTypes.split(",");
		for (String value : userTypes) {
			if (value.equalsIgnoreCase("00")) {
				return true;
			}
		}
		if (userInfo == null)
			return false;
		return userInfo.canVisit(item.userTypes);
	}

	public void shouCangbtn(View v) {

		if (mBookManagerTop == null || TextUtils.isEmpty(mBookManagerTop.title)) {
			ActivityUtil.alert(this, "提示", "收藏失败!");
			return;
		}
		try {
			if (db == null) {
				db = FinalDb.create(this, true);
			}
			List<BookManagerTop> collectMessagesList = db
					.findAll(BookManagerTop.class);
			if (collectMessagesList.size() > 0) {
				for (int i = 0; i < collectMessagesList.size(); i++) {
					// Duplicates are judged by title alone, so two books with equal titles count
					// as one.
					if (mBookManagerTop.title.equals(collectMessagesList.get(i).title)) {
						ActivityUtil.alert(BookDetailActivity.this, "提示", "已收藏!");
						return;
					}
				}
			}
			// Any database exception here ends in the failure toast instead of crashing.
			db.save(mBookManagerTop);
			ActivityUtil.showToast(aq.getContext(), "收藏成功");
		} catch (Exception e) {
			e.printStackTrace();
			ActivityUtil.showToast(aq.getContext(), "收藏失败");
		}
	}

	/**
	 * Opens the score dialog unless a rating record already exists for this title with the
	 * username "userInfo".
	 */
	public void buyBookCallback(View button) {
		if (db == null) {
			db = FinalDb.create(this, true);
		}
		List<UserMessage> userMessageList = db.findAll(UserMessage.class);
		if (userMessageList.size() > 0) {
			Iterator<UserMessage> iterator = userMessageList.iterator();
			while (iterator.hasNext()) {
				UserMessage userMessage = (UserMessage) iterator.next();
				// The username literal matches the one written in commendScoreCallback, so the two
				// must change together.
				if (userMessage.getCommendScoreName().equals(mBookManagerTop.title)
						&& "userInfo".equals(userMessage.getUsername())) {
					ActivityUtil.alert(BookDetailActivity.this, "提示", "不能重复评分");
					return;
				}
			}
		}

		showDialog();
	}

	public void commendScoreCallback(String url, CommendScoreResult commendScoreResult,
			AjaxStatus status) {
		// A code of 0 means success, and the score shown afterwards is the one the server returns,
		// not the one the user picked.
		if (commendScoreResult == null || commendScoreResult.code != 0) {
			ActivityUtil.showToast(BookDetailActivity.this, "评分失败");
		} else {
			try {
				UserMessage userMessage = new UserMessage();
				mBookManagerTop.score = "" + commendScoreResult.score;
				// 保存评分成功的数据
				((MyQuery) aq.id(R.id.search_minute_score_text))
						.text(mBookManagerTop.score);
				userMessage.setCommendScoreName(mBookManagerTop.title);
				// Writes the record that buyBookCallback looks for to block a second rating.
				userMessage.setUsername("userInfo");
				db.save(userMessage);
				ActivityUtil.showToast(this, "评分成功");
			} catch (Exception e) {
				e.printStackTrace();
				ActivityUtil.showToast(this, "评分失败");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_detail;
	}

	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The score dialog expects the ten radios listed in scoreRadioId to be inside this layout.
		View layout = getLayoutInflater().inflate(
				R.layout.activity_reader_login, null);
		final MyQuery tempAq = new MyQuery(layout);
		dialog.setView(layout);
		dialog.setPositiveButton("评分", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The first checked radio decides the score, so the third radio (index 2) sends 3;
				// if none is checked, nothing is sent and the dialog just closes.
				for (int i = 0; i < scoreRadioId.length; i++) {
					if (tempAq.id(scoreRadioId[i]).isChecked()) {
						RemoteApi.commendScore(aq, mBookManagerTop.id, i + 1,
								BookDetailActivity.this, "commendScoreCallback");
						break;
					}
				}
			}
		});
		// Cancel has an empty listener because the builder already closes the dialog on either
		// button.
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();
	}

}
