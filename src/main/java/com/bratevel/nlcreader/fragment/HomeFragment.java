/*
 * Builds the home screen: an auto-scrolling ad banner, a category grid, a trial-book grid and a
 * short hot-book list, with a keyword search bar above them. Each section is filled by its own
 * background task, and onViewCreated starts all four. Each load first cancels its own earlier
 * task, and the result is accepted only when its status is 1 and its list is non-null. Navigation
 * goes through the host activity's IActivityControl methods (push, pop, openDrawer). Searches
 * start SearchActivity with the typed keyword and the static searchType chosen from a popup. The
 * category grid can collapse or expand through a synthetic "更多" cell, using state shared with
 * SortAdapter.
 */
package com.bratevel.nlcreader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.common.utils.view.CirclePageIndicator;
import com.bratevel.common.utils.view.PageIndicator;
import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.BrowseActivity;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.SearchActivity;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.base.CommonAsyncTask;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.ADBean;
import com.bratevel.nlcreader.bean.ADSubBean;
import com.bratevel.nlcreader.bean.BookBean;
import com.bratevel.nlcreader.bean.SortSubBean;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.bratevel.nlcreader.manager.LoadDataManager;
import com.bratevel.nlcreader.utils.ViewPagerScheduler;
import com.bratevel.nlcreader.view.ExpandGridView;
import com.bratevel.nlcreader.view.ExpandListView;
import com.bratevel.nlcreader.view.PopDialog;
import com.cyrivia.nlcreader.api.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener
{

	private RelativeLayout mTryMore, mHotMore;
	private ViewPager viewPager;
	private PageIndicator mIndicator;
	private ExpandGridView mGridViewSort, mGridViewTrial;
	private ExpandListView mListView;
	private SortAdapter mSortAdapter;
	private HotAdapter mHotAdapter;
	private BannerAdapter mADAdapter;
	private TrialAdapter mTrialAdapter;
	/**
	 * Host activity captured in onCreate and cleared in onDestroy; the adapters inflate with it
	 * and the request bodies are built from it.
	 */
	private Activity act;
	private ViewPagerScheduler scheduler;
	private EditText mSearchEt;
	private TextView mSearchTv;
	private ImageView mSearchIv;
	private ImageView mCancelIv;
	private LinearLayout mSearchLayout;
	private PopDialog pop;

	public static final int TITLE = 1;
	public static final int AUTHOR = 2;
	public static final int VOICER = 3;
	public static final int DESCRIPTION = 4;
	/**
	 * Static, so it is shared by every instance; each onCreate resets it to TITLE, the popup
	 * picker changes it, and search() sends it as the "type" extra.
	 */
	public static int searchType;

	private ImageView backIv, infoIv, bookshelfIv;
	private TextView titleTv;

	private static final int SEARCH = 100;

	private LoadDataManager loadManager;
	private CommonAsyncTask<SortSubBean> sortTask;
	private CommonAsyncTask<BookBean> bookListTask;
	private CommonAsyncTask<BookBean> hotBookListTask;
	private AsyncTask<Void, Void, ADBean> adTask;

	private IActivityControl callback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		act = getActivity();
		loadManager = LoadDataManager.getInstance(act);
		// The host activity must implement IActivityControl, or this cast throws
		// ClassCastException when the fragment is created.
		callback = (IActivityControl) getActivity();
		searchType = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_home, null);
		viewPager = (ViewPager) view.findViewById(R.id.fm_home_pager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.fm_home_indicator);
		mGridViewSort = (ExpandGridView) view.findViewById(R.id.fm_home_gridview);
		mGridViewTrial = (ExpandGridView) view.findViewById(R.id.fm_home_gridview2);
		mListView = (ExpandListView) view.findViewById(R.id.fm_home_listview);

		backIv = (ImageView) view.findViewById(R.id.common_head_btn_left);
		infoIv = (ImageView) view.findViewById(R.id.common_head_btn_right);
		bookshelfIv = (ImageView) view.findViewById(R.id.common_head_bookshelf);
		titleTv = (TextView) view.findViewById(R.id.common_head_title);

		mTryMore = (RelativeLayout) view.findViewById(R.id.fm_home_trial_more);
		mHotMore = (RelativeLayout) view.findViewById(R.id.fm_home_hot_more);
		mSearchEt = (EditText) view.findViewById(R.id.at_home_search_et);
		mSearchTv = (TextView) view.findViewById(R.id.at_home_search_tv);
		mSearchIv = (ImageView) view.findViewById(R.id.at_home_search_iv);
		mCancelIv = (ImageView) view.findViewById(R.id.at_home_search_cancel_iv);
		mSearchLayout = (LinearLayout) view.findViewById(R.id.at_home_search);
		// A new popup is made with each view; its item listener is attached only when the
		// search-type label is tapped.
		pop = new PopDialog(getActivity());

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mADAdapter = new BannerAdapter();
		mSortAdapter = new SortAdapter();
		mTrialAdapter = new TrialAdapter();
		mHotAdapter = new HotAdapter();
		viewPager.setAdapter(mADAdapter);
		mIndicator.setViewPager(viewPager);
		// The scheduler is created before any load starts because BannerAdapter.setmDataList calls
		// it when the ad data arrives.
		scheduler = new ViewPagerScheduler(viewPager);

		mGridViewSort.setAdapter(mSortAdapter);
		mGridViewTrial.setAdapter(mTrialAdapter);
		mListView.setAdapter(mHotAdapter);
		mGridViewSort.setExpanded(true);
		mGridViewTrial.setExpanded(true);
		mListView.setExpanded(true);

		infoIv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		bookshelfIv.setOnClickListener(this);
		mTryMore.setOnClickListener(this);
		mHotMore.setOnClickListener(this);
		mSearchTv.setOnClickListener(this);
		mSearchIv.setOnClickListener(this);
		mCancelIv.setOnClickListener(this);
		// The four loads run in parallel and may finish in any order; each result fills only its
		// own adapter.
		loadAdList();
		loadSortList();
		loadBookList();
		loadHotBookList();

		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{

				// Both the keyboard's search action and IME_NULL (a plain Enter key) trigger a
				// search. With a key event, only ACTION_DOWN searches, so a down/up pair searches
				// once. True is returned for both events so the field does not also handle Enter.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
				{
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					{
						search();
					}
					return true;
				}

				return false;
			}
		});

		mSearchEt.addTextChangedListener(new TextWatcher()
		{ // 添加文本框监听事件

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{ // 获得输入字符
				Log.i("test", "count = " + count);
				Log.i("test", "length = " + s.length());
				// Keeps the cancel icon visible exactly while the field has text; clearing the
				// field from search() or the cancel icon hides it through this callback.
				if (s.length() > 0)
				{
					mCancelIv.setVisibility(View.VISIBLE);
				}
				else
				{
					mCancelIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * Rejects an empty keyword with a toast. Otherwise it opens SearchActivity with the keyword
	 * and the current searchType under request code SEARCH.
	 */
	private void search()
	{
		if (TextUtils.isEmpty(mSearchEt.getText().toString()))
		{
			Toast.makeText(act, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("keyword", mSearchEt.getText().toString());
			intent.putExtra("type", searchType);
			intent.setClass(getActivity(), SearchActivity.class);
			startActivityForResult(intent, SEARCH);
			// Clearing the field after launching also hides the cancel icon through the
			// TextWatcher.
			mSearchEt.setText("");
		}
	}

	/**
	 * The four cancel helpers share this pattern: cancel(true) may interrupt background work in
	 * progress, and the reference is nulled so the next load builds a fresh task, since an
	 * AsyncTask can execute only once.
	 */
	private void cancelLoadSortTask()
	{
		if (sortTask != null)
		{
			sortTask.cancel(true);
		}
		sortTask = null;
	}

	private void cancelLoadAdTask()
	{

		if (adTask != null)
		{
			adTask.cancel(true);
		}
		adTask = null;
	}

	private void cancelBookListTask()
	{
		if (bookListTask != null)
		{
			bookListTask.cancel(true);
		}
		bookListTask = null;
	}

	private void cancelHotBookListTask()
	{
		if (hotBookListTask != null)
		{
			hotBookListTask.cancel(true);
		}
		hotBookListTask = null;
	}

	// 显示分类列表
	public void loadSortList()
	{
		cancelLoadSortTask();

		sortTask = new CommonAsyncTask<SortSubBean>()
		{

			@Override
			public String requestData(URLHandler urlHandler, String url)
			{
				return urlHandler.getResultByPost(url, JsonHandler.getBaseParameter(act).toString());
			}

			@Override
			public BaseBean<SortSubBean> handlerResult(ResultHandler handler, String result)
			{
				return handler.getSortBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<SortSubBean> result)
			{
				super.onPostExecute(result);
				// A failed or non-1 status leaves the grid showing whatever data it already had.
				if (!isCancelled() && result != null && result.status == 1 && result.dataLs != null)
				{
					handlerSortList(result.dataLs);
				}
			}
		};
		// Besides the endpoint, the task is given a file path from ConstantUtil.
		sortTask.execute(ServerConfig.host() + "/?m=Index&a=getsortlist&g=Home", ConstantUtil.getSortFilePath());
	}

	/**
	 * Collapsed list, full list, and whether the toggle cell exists; SortAdapter reads all three
	 * to draw position 7 and to swap lists on tap.
	 */
	List<SortSubBean> mCurrentList;
	List<SortSubBean> moreList;
	boolean hasMore = false;

	private void handlerSortList(List<SortSubBean> sortlist)
	{

		// With 8 or fewer categories, the list is shown as-is with no toggle. Example with 10
		// categories: the collapsed list holds items 0–6 plus "更多" (8 cells). The expanded list
		// holds 11 cells, with "更多" at index 7 and the original items 7–9 shifted to 8–10.
		if (sortlist.size() > 8)
		{
			hasMore = true;
			SortSubBean bean = new SortSubBean();
			bean.drawableId = R.drawable.ic_arrow;
			bean.sortName = "更多";
			mCurrentList = new ArrayList<SortSubBean>();
			// moreList is the received list itself, so the insert below modifies the task's result
			// in place.
			moreList = sortlist;

			for (int i = 0; i < 7; i++)
			{
				mCurrentList.add(sortlist.get(i));
			}

			mCurrentList.add(bean);
			// The toggle sits at index 7 in both lists, so it stays at grid position 7, where
			// SortAdapter recognises it in either state.
			moreList.add(7, bean);

			mSortAdapter.setData(mCurrentList);
		}
		else
		{
			mSortAdapter.setData(sortlist);
		}

	}

	// 显示试听列表
	public void loadBookList()
	{
		cancelBookListTask();

		bookListTask = new CommonAsyncTask<BookBean>()
		{

			@Override
			public String requestData(URLHandler urlHandler, String url)
			{
				// 请求两行的数量，列数未知时取4个
				int numColumns = mGridViewTrial.getNumColumns();
				// Example: a grid with 4 columns requests 8 books. A non-positive count, as before
				// the grid has worked out its columns, requests 4.
				if (numColumns > 0)
				{
					numColumns = numColumns * 2;
				}
				else
				{
					numColumns = 4;
				}
				return urlHandler.getResultByPost(url,
						JsonHandler.getPostBookJSON(act, 0, 1, numColumns));
			}

			@Override
			public BaseBean<BookBean> handlerResult(ResultHandler handler, String result)
			{
				return handler.getBookBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<BookBean> result)
			{
				super.onPostExecute(result);
				if (!isCancelled() && result != null && result.status == 1 && result.dataLs != null)
				{
					mTrialAdapter.setData(result.dataLs);
				}
			}
		};
		bookListTask.execute(ServerConfig.host() + "/?m=Index&a=gettslist&g=Home", ConstantUtil.getBookFilePath());
	}

	// 显示热门列表
	public void loadHotBookList()
	{
		cancelHotBookListTask();

		hotBookListTask = new CommonAsyncTask<BookBean>()
		{

			@Override
			public String requestData(URLHandler urlHandler, String url)
			{
				return urlHandler.getResultByPost(url, JsonHandler.getBaseParameter(act).toString());
			}

			@Override
			public BaseBean<BookBean> handlerResult(ResultHandler handler, String result)
			{
				return handler.getBookBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<BookBean> result)
			{
				super.onPostExecute(result);
				if (!isCancelled() && result != null && result.status == 1 && result.dataLs != null)
				{
					mHotAdapter.setData(result.dataLs);
				}
			}
		};
		// Caching is switched off only for the hot list; the sort and trial tasks keep
		// CommonAsyncTask's default.
		hotBookListTask.setCache(false);
		hotBookListTask.execute(ServerConfig.host() + "/?m=Index&a=gethottslist&g=Home", ConstantUtil.getHoTBookFilePath());
	}

	// 加载广告列表
	public void loadAdList()
	{

		cancelLoadAdTask();

		adTask = new AsyncTask<Void, Void, ADBean>()
		{

			@Override
			protected ADBean doInBackground(Void... params)
			{
				// Ads are fetched through LoadDataManager on the background thread instead of
				// through a CommonAsyncTask.
				return loadManager.getAdBeans();
			}

			@Override
			protected void onPostExecute(ADBean result)
			{
				super.onPostExecute(result);
				if (!isCancelled() && result != null && result.status == 1 && result.dataLs != null)
				{
					// Setting the data also resizes and restarts the banner's auto-scroll.
					mADAdapter.setmDataList(result.dataLs);
				}
			}
		};
		adTask.execute();

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops banner auto-scrolling while the fragment is paused.
		scheduler.stop();
	}

	@Override
	public void onDestroy()
	{
		// Tasks are cancelled before act is cleared, because their request bodies and the adapters
		// they fill use act.
		cancelLoadAdTask();
		cancelLoadSortTask();
		cancelBookListTask();
		cancelHotBookListTask();
		act = null;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		// These are independent checks on view identity; each listener target is a distinct view,
		// so at most one branch runs per click.
		if (v == backIv)
		{
			callback.pop();
		}

		if (v == infoIv)
		{
			callback.openDrawer();
		}

		if (v == bookshelfIv)
		{
			BookShelfFragment fragment = new BookShelfFragment();
			callback.push(fragment);
		}

		if (v == mTryMore)
		{
			BookListFragment fragment = new BookListFragment();
			Bundle args = new Bundle();
			// The "more" links differ only in this type value: 1 for the trial list, 2 for the hot
			// list.
			args.putInt("type",
					1);
			fragment.setArguments(args);
			callback.push(fragment);
		}

		if (v == mHotMore)
		{
			BookListFragment fragment = new BookListFragment();
			Bundle args = new Bundle();
			args.putInt("type",
					2);
			fragment.setArguments(args);
			callback.push(fragment);
		}
		if (v == mSearchTv)
		{
			// The item listener is attached again on each tap, replacing the previous one.
			pop.showLoadingPw(mSearchLayout);
			pop.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					mSearchTv.setText(pop.getItem(position));
					// Rows 0–3 map to TITLE, AUTHOR, VOICER and DESCRIPTION. Any other row updates
					// the label but leaves searchType unchanged; the popup is hidden either way.
					switch (position)
					{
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
		if (v == mSearchIv)
		{
			search();
		}
		if (v == mCancelIv)
		{
			mCancelIv.setVisibility(View.GONE);
			mSearchEt.setText("");
		}
	}

	/**
	 * True while the category grid shows moreList; it starts collapsed and only the toggle cell
	 * flips it.
	 */
	boolean isExpand = false;

	/**
	 * Binds category cells and their clicks, using the view-holder pattern for recycled views.
	 */
	class SortAdapter extends AbstractAdapter<SortSubBean>
	{

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(act).inflate(R.layout.at_home_sort_item,
						null);
				holder.tv = (TextView) convertView.findViewById(R.id.at_home_sort_tv);
				holder.img = (ImageView) convertView.findViewById(R.id.at_home_sort_img);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final SortSubBean bean = (SortSubBean) getItem(position);

			holder.tv.setText(bean.sortName);
			// 第8项为“更多”按钮
			if (position == 7 && hasMore)
			{
				// The toggle cell shows a local drawable, not a remote picture: more_down when
				// expanded, more_up when collapsed.
				holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (isExpand)
				{
					holder.img.setImageResource(R.drawable.more_down);
				}
				else
				{
					holder.img.setImageResource(R.drawable.more_up);
				}
			}
			else
			{
				AFinalUtil.display(holder.img, bean.sortPic);
			}

			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A tap on the toggle swaps the adapter between the two lists and flips
					// isExpand, so the next bind of position 7 shows the other arrow.
					if (position == 7 && hasMore)
					{
						if (isExpand)
						{
							mSortAdapter.setData(mCurrentList);
						}
						else
						{
							mSortAdapter.setData(moreList);
						}
						isExpand = !isExpand;
					}
					else
					{
						// Any real category opens a BookListFragment carrying its id and name.
						BookListFragment fragment = new BookListFragment();
						Bundle args = new Bundle();
						args.putInt("tyep", 0);
						args.putString("sortId", bean.id);
						args.putString("sortName", bean.sortName);
						fragment.setArguments(args);
						callback.push(fragment);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Binds trial-book cells with title, cover and a compact play count; a tap opens the book's
	 * detail page.
	 */
	class TrialAdapter extends AbstractAdapter<BookBean>
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(act).inflate(R.layout.at_home_try_item,
						null);
				holder.tv = (TextView) convertView.findViewById(R.id.at_home_sort_tv);
				holder.img = (ImageView) convertView.findViewById(R.id.at_home_sort_img);
				holder.cont = (TextView) convertView
						.findViewById(R.id.at_home_sort_count_tv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final BookBean bean = (BookBean) getItem(position);
			holder.tv.setText(bean.title_proper);
			// Counts above 10000 are shown in units of 万 with one truncated decimal. For 123456,
			// num is 12 and num1 is 3, giving "12.3万". Exactly 10000 prints "10000".
			if (bean.play_num > 10000)
			{
				int num = bean.play_num / 10000;
				int num1 = (bean.play_num % 10000) / 1000;
				holder.cont.setText(num + "." + num1 + "万");
			}
			else
			{
				holder.cont.setText(bean.play_num + "");
			}

			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Trial cells pass true as the third argument; hot-list rows pass false.
					callback.push(BookDetailFragment.newInstance(bean.id, bean.title_proper, true));
				}
			});

			AFinalUtil.display(holder.img, bean.front_cover);

			return convertView;
		}
	}

	/**
	 * Feeds the banner ViewPager from the ad list, one inflated page per ad.
	 */
	class BannerAdapter extends PagerAdapter
	{
		List<ADSubBean> mDataList = new ArrayList<ADSubBean>();

		public BannerAdapter()
		{

		}

		public void setmDataList(List<ADSubBean> mDataList)
		{
			// After replacing the list and notifying the pager, the scheduler's page count is
			// updated to the new size and auto-scroll is restarted with 3000.
			this.mDataList = mDataList;
			// 刷新数据
			notifyDataSetChanged();
			scheduler.updateCount(mDataList.size());
			scheduler.restart(3000);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View banner = LayoutInflater.from(act).inflate(R.layout.banner_item_view, null);
			ImageView img = (ImageView) banner.findViewById(R.id.banner_view);
			// The page position indexes the current list; the click handler below reads the list
			// again when it is clicked, so it sees any later replacement.
			AFinalUtil.display(img, mDataList.get(position).phone_pic);
			container.addView(banner);
			banner.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Only ads with a non-empty link open BrowseActivity; other banners ignore
					// taps.
					if (!TextUtils.isEmpty(mDataList.get(position).link))
					{
						Intent intent = new Intent(act, BrowseActivity.class);
						intent.putExtra("url", mDataList.get(position).link);
						Log.i("test", mDataList.get(position).link);
						startActivity(intent);
					}
				}
			});
			return banner;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view returned by instantiateItem; isViewFromObject pairs them by
			// identity.
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return super.getPageTitle(position);
		}

		@Override
		public int getCount()
		{
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Shared by SortAdapter and TrialAdapter; only the trial layout fills cont.
	 */
	public class ViewHolder
	{
		private TextView tv;
		private TextView cont;
		private ImageView img;
	}

	class HotAdapter extends AbstractAdapter<BookBean>
	{

		/**
		 * The hot list never shows more than COUNT rows, however many the server returns.
		 */
		private static final int COUNT = 5;

		@Override
		public int getCount()
		{
			// Example: 12 books give 5 rows, 3 books give 3 rows, and a null data set gives 0.
			int i = dataSetReference == null ? 0 : dataSetReference.size();
			return i > COUNT ? COUNT : i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			BookHolder holder = null;
			if (convertView == null)
			{
				holder = new BookHolder();
				convertView = LayoutInflater.from(act).inflate(R.layout.book_list_item,
						null);
				holder.mCover = (ImageView) convertView.findViewById(R.id.item_book_cover);
				holder.mBookName = (TextView) convertView.findViewById(R.id.item_book_name);
				holder.mChapter = (TextView) convertView.findViewById(R.id.item_book_chapters);
				holder.mTimeLength = (TextView) convertView.findViewById(R.id.item_book_time);
				holder.mPlayCount = (TextView) convertView.findViewById(R.id.item_book_play);
				holder.mStarCount = (TextView) convertView.findViewById(R.id.item_book_star);
				convertView.setTag(holder);
			}
			else
			{
				holder = (BookHolder) convertView.getTag();
			}

			final BookBean bean = (BookBean) getItem(position);

			AFinalUtil.display(holder.mCover, bean.front_cover);
			holder.mBookName.setText(bean.title_proper);
			// Shows the chapter count as "共N章", for example "共12章".
			holder.mChapter.setText("共" + bean.have_total + "章");
			holder.mTimeLength.setText(bean.time_length);
			holder.mPlayCount.setText(bean.play_num + "");
			holder.mStarCount.setText(bean.like_num + "");
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callback.push(BookDetailFragment.newInstance(bean.id, bean.title_proper, false));
				}
			});
			return convertView;
		}
	}

	/**
	 * View holder for the hot-list rows, filled once per inflated row and reused through the row's
	 * tag.
	 */
	public class BookHolder
	{
		private TextView mBookName, mTimeLength, mChapter, mPlayCount;
		private TextView mStarCount;
		private ImageView mCover;
	}

}
