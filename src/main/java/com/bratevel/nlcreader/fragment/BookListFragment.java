/*
 * Lists books in one of three modes picked by the "type" argument: 0 for a category named and
 * identified by the arguments, 1 for trial books, 2 for hot books. Each mode fetches from the
 * server with a CommonAsyncTask and shows the result through BookAdapter. Loading starts in
 * onCreate and runs again whenever setUserVisibleHint reports the page visible, each load first
 * cancelling the previous task of its kind. The header search box launches SearchActivity with the
 * typed keyword and the field chosen in a popup, kept in the static searchType. Tapping a book
 * pushes BookDetailFragment, passing isTrial along.
 */
package com.bratevel.nlcreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.SearchActivity;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.base.CommonAsyncTask;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.BookBean;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.bratevel.nlcreader.view.PopDialog;
import com.cyrivia.nlcreader.api.ServerConfig;

public class BookListFragment extends Fragment implements View.OnClickListener {
	public static final int TITLE = 1;
	public static final int AUTHOR = 2;
	public static final int VOICER = 3;
	public static final int DESCRIPTION = 4;
	/**
	 * Static, so the chosen search field is shared by every instance; onCreate resets it to TITLE.
	 */
	public static int searchType = 1;
	private boolean isTrial = false;
	private IActivityControl callback;
	private int type;
	private String title;
	private TextView titleTv, mSearchTv, mEmptyTv;
	private EditText mSearchEt;
	private ImageView backIv, infoIv, mSearchIv, mCancelIv;
	private ProgressBar bar;
	private LinearLayout mSearchLayout;
	private ListView listview;
	private BookAdapter adapter;
	private PopDialog pop;
	/**
	 * Sent as the category id for type 0 and used to build the cache path; it stays 0 for the
	 * other types.
	 */
	private int sortId;
	/**
	 * Request code passed to startActivityForResult when opening SearchActivity.
	 */
	private static final int SEARCH = 100;
	private CommonAsyncTask<BookBean> bookListTask;
	private CommonAsyncTask<BookBean> hotBookListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchType = 1;
		callback = (IActivityControl) getActivity();
		adapter = new BookAdapter();
		// Bundle.getInt returns 0 when the key is missing, which selects the category mode.
		type = getArguments().getInt("type");
		loadData(type);
	}

	/**
	 * 根据不同的type畅享不同的数据
	 * 
	 * @param type
	 */
	private void loadData(int type) {
		switch (type) {
		case 0:
			title = getArguments().getString("sortName");
			String id = getArguments().getString("sortId");
			// parseInt throws NumberFormatException if "sortId" is missing or not numeric.
			sortId = Integer.parseInt(id);
			loadBookList();
			break;
		case 1:
			title = "试听图书";
			loadBookList();
			// Only type 1 marks books as trial; the flag is passed to the detail screen on tap.
			isTrial = true;
			break;
		case 2:
			title = "热门图书";
			loadHotBookList();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any running hot-list request before the fragment is destroyed.
		cancelHotBookListTask();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booklist, null);
		listview = (ListView) view.findViewById(R.id.book_listview);
		backIv = (ImageView) view.findViewById(R.id.common_head_btn_left);
		infoIv = (ImageView) view.findViewById(R.id.common_head_btn_right);
		titleTv = (TextView) view.findViewById(R.id.common_head_title);
		bar = (ProgressBar) view.findViewById(R.id.common_progressbar);
		mSearchEt = (EditText) view.findViewById(R.id.at_home_search_et);
		mSearchTv = (TextView) view.findViewById(R.id.at_home_search_tv);
		mSearchIv = (ImageView) view.findViewById(R.id.at_home_search_iv);
		mEmptyTv=(TextView) view.findViewById(R.id.book_empty_tv);
		mCancelIv=(ImageView) view.findViewById(R.id.at_home_search_cancel_iv);
		mSearchLayout = (LinearLayout) view.findViewById(R.id.at_home_search);
		pop = new PopDialog(getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listview.setAdapter(adapter);
		infoIv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		mSearchTv.setOnClickListener(this);
		mSearchIv.setOnClickListener(this);
		mCancelIv.setOnClickListener(this);
		// title was set by loadData during onCreate, so it is ready when the view is built.
		titleTv.setText(title);
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		mSearchEt.addTextChangedListener(new TextWatcher() {
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("test", "count = " + count);
				Log.i("test", "length = " + s.length());
				// The clear icon shows only while the field holds text, e.g. "a" shows it and
				// deleting back to "" hides it.
				if (s.length() > 0) {
					mCancelIv.setVisibility(View.VISIBLE);
				} else {
					mCancelIv.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Becoming visible reloads the list, and each load cancels the request still running
			// before it.
			loadData(type);
		}
	}

	private void search() {
		// An empty keyword shows a toast instead of opening the search screen.
		if (TextUtils.isEmpty(mSearchEt.getText().toString())) {
			Toast.makeText(getActivity(), "搜索关键字不能为空", 0).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("keyword", mSearchEt.getText().toString());
			// searchType is 1 (TITLE) unless the popup changed it.
			intent.putExtra("type", searchType);
			intent.setClass(getActivity(), SearchActivity.class);
			startActivityForResult(intent, SEARCH);
			// Clearing the field after launch also hides the clear icon through the text watcher.
			mSearchEt.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// A click comes from one view, so at most one of these branches runs.
		if (v == backIv) {
			callback.pop();
		}
		if (v == infoIv) {
			callback.openDrawer();
		}
		if (v == mSearchIv) {
			search();
		}
		if (v == mSearchTv) {
			pop.showLoadingPw(mSearchLayout);
			// The item listener is set again on each tap; popup positions 0 to 3 map to TITLE,
			// AUTHOR, VOICER and DESCRIPTION.
			pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mSearchTv.setText(pop.getItem(position));
					switch (position) {
					case 0:
						searchType = TITLE;
						break;
					case 1:
						searchType = AUTHOR;
						break;
					case 2:
						searchType = VOICER;
						break;
					case 3:
						searchType = DESCRIPTION;
						break;
					}
					pop.hideLoadingPw();
				}
			});
		}
		if(v==mCancelIv){
			mCancelIv.setVisibility(View.GONE);
			mSearchEt.setText("");
		}
	}

	class BookAdapter extends AbstractAdapter<BookBean> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookHolder holder;
			// Same recycling scheme as a ViewHolder: child views are looked up once and kept in
			// the row's tag.
			if (convertView == null) {
				holder = new BookHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.book_list_item, null);
				holder.mCover = (ImageView) convertView
						.findViewById(R.id.item_book_cover);
				holder.mBookName = (TextView) convertView
						.findViewById(R.id.item_book_name);
				holder.mChapter = (TextView) convertView
						.findViewById(R.id.item_book_chapters);
				holder.mTimeLength = (TextView) convertView
						.findViewById(R.id.item_book_time);
				holder.mPlayCount = (TextView) convertView
						.findViewById(R.id.item_book_play);
				holder.mStarCount = (TextView) convertView
						.findViewById(R.id.item_book_star);
				convertView.setTag(holder);
			} else {
				holder = (BookHolder) convertView.getTag();
			}
			final BookBean bean = (BookBean) getItem(position);
			AFinalUtil.display(holder.mCover, bean.front_cover);
			holder.mBookName.setText(bean.title_proper);
			// Builds the chapter label, e.g. have_total 12 gives "共12章".
			holder.mChapter.setText("共" + bean.have_total + "章");
			holder.mTimeLength.setText(bean.time_length);
			// Concatenating with "" turns the number into a String, so setText does not read it as
			// a resource id.
			holder.mPlayCount.setText("" + bean.play_num);
			holder.mStarCount.setText("" + bean.like_num);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen for this book through the host activity's fragment
					// stack.
					callback.push(BookDetailFragment.newInstance(bean.id,
							bean.title_proper,isTrial));
				}
			});
			return convertView;
		}

	}

	public class BookHolder {
		private ImageView mCover;
		private TextView mBookName;
		private TextView mChapter;
		private TextView mTimeLength;
		private TextView mPlayCount;
		private TextView mStarCount;
	}

	/**
	 * 取消请求数据的线程
	 */
	private void cancelBookListTask() {
		if (bookListTask != null) {
			bookListTask.cancel(true);
		}
		// Cleared after cancelling so a later call does not cancel the same task twice.
		bookListTask = null;
	}

	/**
	 * 根据不同的图书的大类别，即sortid.由于每个目录的图书不同，需要查看不同的图书
	 * 封装书的数据
	 */
	public void loadBookList() {
		// Cancels any earlier category or trial request so an older response cannot replace newer
		// data.
		cancelBookListTask();
		bookListTask = new CommonAsyncTask<BookBean>() {
			@Override
			public String requestData(URLHandler urlHandler, String url) {
				String result = null;
				// Type 0 posts the category id; type 1 posts its own fixed arguments; any other
				// type leaves result null.
				switch (type) {
				case 0:
					result = urlHandler.getResultByPost(
							url,
							JsonHandler.getPostBookJSON(getActivity(), sortId,
									500, ""));
					break;
				case 1:
					result = urlHandler.getResultByPost(url,
							JsonHandler.getPostBookJSON(getActivity(), 0, 1));
					break;
				}
				return result;
			}

			@Override
			public BaseBean<BookBean> handlerResult(ResultHandler handler,
					String result) {
				return handler.getBookBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<BookBean> result) {
				super.onPostExecute(result);
				// A response from a cancelled task is dropped without touching the views.
				if (!isCancelled()) {
					if (result == null) {// 返回为空
						bar.setVisibility(View.GONE);
						return;
					} else if (result.status == 1) {// 数据获取成功
						if (result.dataLs != null) {
							bar.setVisibility(View.GONE);
							adapter.setData(result.dataLs);
						}
					} else {
						if(result.status==0){
							bar.setVisibility(View.GONE);
							mEmptyTv.setVisibility(View.VISIBLE);
							mEmptyTv.setText(result.error);
							return;
						}					
					}
				}
			}

		};
		// Forces a fresh request instead of reading the cached copy.
		bookListTask.setCache(false);// 强制刷新，不使用缓存
		// The second argument is the cache file path for this category's list.
		bookListTask.execute(ServerConfig.host() + "/?m=Index&a=gettslist&g=Home",
				ConstantUtil.getBookFilePath(sortId));
	}

	/**
	 * 取消请求数据的线程
	 */
	private void cancelHotBookListTask() {
		if (hotBookListTask != null) {
			hotBookListTask.cancel(true);
		}
		hotBookListTask = null;
	}

	public void loadHotBookList() {
		cancelHotBookListTask();
		hotBookListTask = new CommonAsyncTask<BookBean>() {
			@Override
			public String requestData(URLHandler urlHandler, String url) {
				String result = null;
				// The hot list needs no category, so only the base parameters are posted.
				result = urlHandler.getResultByPost(
						url,
						JsonHandler.getBaseParameter(getActivity())
								.toString());
				return result;
			}

			@Override
			public BaseBean<BookBean> handlerResult(ResultHandler handler,
					String result) {
				return handler.getBookBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<BookBean> result) {
				super.onPostExecute(result);
				if (!isCancelled()) {
					if (result == null) {// 返回为空
						bar.setVisibility(View.GONE);
						return;
					} else if (result.status == 1 && result.dataLs != null) {// 数据获取成功
						adapter.setData(result.dataLs);
					} else {		
						Toast.makeText(getActivity(), result.error, 0).show();
				
					}
					// The spinner is hidden on both the success and the error branch.
					bar.setVisibility(View.GONE);
				}
			}

		};
		hotBookListTask.execute(ServerConfig.host() + "/?m=Index&a=gethottslist&g=Home",
				ConstantUtil.getHoTBookFilePath());
	}
}
