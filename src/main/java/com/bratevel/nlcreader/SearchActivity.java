/*
 * Book search screen: it reads a keyword and a search type from the launching intent, posts the
 * query to the server through a CommonAsyncTask, and fills SearchAdapter with the returned books.
 * loadBookList runs once from onCreate and again on each keyboard search action, and each call
 * cancels the previous task first. Tapping a row returns the book's id and title as RESULT_OK and
 * closes the screen.
 */
package com.bratevel.nlcreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.base.CommonAsyncTask;
import com.bratevel.nlcreader.bean.BookBean;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.cyrivia.nlcreader.api.ServerConfig;

public class SearchActivity extends Activity implements View.OnClickListener {

	/**
	 * Search types. Each picks which argument of getPostBookJSON receives the typed keyword, and
	 * any other value falls back to the TITLE slot.
	 */
	public static final int TITLE = 1;
	public static final int AUTHOR = 2;
	public static final int VOICER = 3;
	public static final int DESCRIPTION = 4;
	private ListView mResultListView;
	private SearchAdapter mAdapter;
	private String keyword;
	private ProgressBar mBar;
	/**
	 * Static, so the value set from the intent's "type" extra (default TITLE) is shared by every
	 * instance and reused for keyboard searches.
	 */
	public static int searchType = 1;
	private TextView mEmptyTv;
	private TextView mCancelTv;
	private EditText mSearchEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyword = getIntent().getStringExtra("keyword");
		searchType = getIntent().getIntExtra("type", TITLE);
		setContentView(R.layout.activity_search);
		mResultListView = (ListView) findViewById(R.id.search_result_listview);
		mBar = (ProgressBar) findViewById(R.id.search_progressbar);
		mSearchEt = (EditText) findViewById(R.id.search_result_et);
		mEmptyTv = (TextView) findViewById(R.id.search_empty_tv);
		mCancelTv = (TextView) findViewById(R.id.search_result_cancel);
		mCancelTv.setOnClickListener(this);
		mAdapter = new SearchAdapter();
		mResultListView.setAdapter(mAdapter);
		mSearchEt.setText(keyword);
		// Stays visible until the first result arrives, when onPostExecute hides it.
		mBar.setVisibility(View.VISIBLE);
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; returning false for other actions leaves
				// them to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					loadBookList(searchType);
					handled = true;
				}
				return handled;
			}
		});
		loadBookList(searchType);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_result_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	private CommonAsyncTask<BookBean> bookListTask;
	/**
	 * Cancels any running request and drops the reference, so only one search is in flight.
	 */
	private void cancelBookListTask() {
		if (bookListTask != null)
			bookListTask.cancel(true);
		bookListTask = null;
	}

	public void loadBookList(final int type) {
		cancelBookListTask();
		bookListTask = new CommonAsyncTask<BookBean>() {

			@Override
			public String requestData(URLHandler urlHandler, String url) {
				String result = "";
				switch (type) {
				case TITLE:
					result = urlHandler
							.getResultByPost(
									url,
									JsonHandler.getPostBookJSON(
											SearchActivity.this, mSearchEt.getText()
													.toString(), "", "", "", ""));
					break;
				case AUTHOR:
					result = urlHandler
							.getResultByPost(
									url,
									JsonHandler.getPostBookJSON(
											SearchActivity.this, "", mSearchEt
													.getText().toString(), "", "",
											""));
					break;
				case VOICER:
					result = urlHandler
							.getResultByPost(
									url,
									JsonHandler.getPostBookJSON(
											SearchActivity.this, "", "", mSearchEt
													.getText().toString(), "", ""));
					break;
				case DESCRIPTION:
					result = urlHandler
							.getResultByPost(
									url,
									JsonHandler.getPostBookJSON(
											SearchActivity.this, "", "", "", mSearchEt
													.getText().toString(), ""));
					break;

				default:
					result = urlHandler
							.getResultByPost(
									url,
									JsonHandler.getPostBookJSON(
											SearchActivity.this, mSearchEt.getText()
													.toString(), "", "", "", ""));
					break;
				}

				return result;
			}

			@Override
			public BaseBean<BookBean> handlerResult(
					ResultHandler handler, String result) {
				return handler.getBookBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<BookBean> result) {
				super.onPostExecute(result);
				if (!isCancelled()) {
					// Status 1 with a list shows the rows, and status 0 shows the server's error
					// text in the empty view. Any other status, or status 1 without a list, leaves
					// the views as they were apart from hiding the progress bar.
					if (result.status == 1 && result.dataLs != null) {
						mEmptyTv.setVisibility(View.GONE);
						mAdapter.setData(result.dataLs);
					} else if (result.status == 0) {
						mEmptyTv.setVisibility(View.VISIBLE);
						mEmptyTv.setText(result.error);
					}
					mBar.setVisibility(View.GONE);
				}
			}
		};
		// With the cache off, doInBackground always calls requestData and never reads or writes
		// the file at the path passed as the second parameter.
		bookListTask.setCache(false);
		bookListTask.execute(ServerConfig.host() + "/?m=Index&a=gettslist&g=Home",
				ConstantUtil.getBookFilePath());
	}
	
	class SearchAdapter extends AbstractAdapter<BookBean> {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder is created with a new view and later recovered from
			// its tag, so findViewById runs once per inflated row.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.search_item, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.search_item_name);
				holder.authorTv = (TextView) convertView.findViewById(R.id.search_item_author);
				holder.voiceTv = (TextView) convertView.findViewById(R.id.search_item_voicer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BookBean bean = (BookBean) getItem(position);
			holder.nameTv.setText(bean.title_proper);
			holder.authorTv.setText("作者："+bean.author);
			holder.voiceTv.setText("播音："+bean.voicer);
			// The listener is set again on every bind, so a recycled row returns the book now at
			// this position, not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", bean.id);
					intent.putExtra("title", bean.title_proper);
					// The result reaches the caller only if it started this screen for a result.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
	}
	
	public class ViewHolder {
		private TextView nameTv;
		private TextView authorTv;
		private TextView voiceTv;
	}

}
