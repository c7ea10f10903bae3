/*
 * Shows a list of articles with pull-to-refresh and load-more, fetching each page through
 * LoadDataManager on an AsyncTask, one task at a time. The loaded list is kept in artBeans so a
 * recreated view reuses it instead of loading again. After the first load completes, an automatic
 * refresh is armed, and it runs only when the fragment is also visible to the user. Titles of
 * articles found in the stored read record are drawn in a different color. Tapping a row publishes
 * the whole list to ProvideData and opens the reader at that row.
 */
package com.bratevel.phone.fragment.bookstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.ArticleItemBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ProvideData;
import com.bratevel.phone.view.MyXListView;
import com.bratevel.pull.view.PullToRefreshView;
import com.umeng.socialize.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p>文章列表页</p>
 * 
 */
public class ArticleFragement extends BaseFragment {
	
	/**
	 * Pull-to-refresh container; its listener starts refresh and load-more tasks.
	 */
	private PullToRefreshView view;
	private MyXListView articleLv;
	/**
	 * Stays on the fragment instance after onDestroyView, so loadDataAfterView can show it again
	 * without a network load.
	 */
	private List<ListItemSubBean> artBeans;
	/**
	 * Read record keyed by article aid; a non-null value marks that article as read. It is
	 * reloaded in onResume.
	 */
	private Map<String, String> readRecord;
	private LvAdapter adapter;
	/**
	 * Only one load runs at a time: each new load cancels this one first.
	 */
	private AsyncTask<Void, Void, ArticleItemBean> loadArticleTask;
	private LoadDataManager dataManager;
	private boolean isAutoFlush = false;// 自动刷新的标志
	private boolean isVisibleToUser = false;// 当前Fragment是否在用户可见

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_article, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		dataManager = LoadDataManager.getInstance(act);
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		// 设置上拉、下拉刷新监听
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {// 下拉刷新
				loadArticleTask(false, null, true);
			}

			@Override
			public void onLoadMore(String nextUrl) {// 上拉加载
				// nextUrl is the value last passed to onLoadMoreComplete, which comes from the
				// previous result's nexturl.
				loadArticleTask(true, nextUrl, false);
			}
		});

		// No next page is known yet, so load-more starts out with an empty URL.
		view.onLoadMoreComplete("");

		articleLv = (MyXListView) rootView.findViewById(R.id.fr_article_lv);
		articleLv.setOnScrollListener(BitmapLoadUtil
				.getPauseOnScrollListener(articleLv));
		adapter = new LvAdapter(act);
		articleLv.setAdapter(adapter);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("ww", "onHiddenChanged:"+hidden);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		
		// 没有数据时加载，已有数据则直接展示
		if (artBeans == null) {
			// A null list means no initial load has succeeded yet.
			loadArticleTask(false, null,false);
		} else {
			adapter.setData(artBeans);
		}
		Log.d("ww", "loadDataAfterView");
	}

	/**
	 * 记录当前Fragment是否可见，并尝试自动刷新
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		Log.d("ww", "isVisibleToUser:"+isVisibleToUser);
		// This can be called before the view exists; autoFlush checks for that itself.
		autoFlush();
	}

	/**
	 * 自动刷新
	 */
	private void autoFlush() {
		// Needs a finished initial load, visibility and a created list view. Example: the first
		// load finishes while the page is off screen, so nothing happens; when the user swipes to
		// it, this method calls openView and clears the flag, so it fires once.
		if (isVisibleToUser && isAutoFlush && articleLv != null) {
			view.openView();
			isAutoFlush = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so that articles opened in the reader show as read when the
		// user returns.
		readRecord = PreferencesUtil.getActicleReadRecord();
		adapter.notifyDataSetChanged();
	}

	public void loadArticleTask(final boolean isLoadMore, final String nextUrl,
			final boolean isRefresh) {
		cancelTask();
		loadArticleTask = new AsyncTask<Void, Void, ArticleItemBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArticleItemBean doInBackground(Void... params) {
				// Load-more fetches the given next-page URL; otherwise the first page is fetched,
				// with isRefresh passed on to the manager.
				return isLoadMore ? dataManager
						.getMoreArticleBeans(nextUrl) : dataManager
						.getArticleBeans(isRefresh);
			}
			
			@Override
			protected void onPostExecute(ArticleItemBean result) {
				super.onPostExecute(result);
				 view.onRefreshComplete();
				if (!isCancelled()){
					if (result != null) {
						// 封装数据
						if (result.status == 1) {
							if (!isLoadMore) {
								artBeans = result.mArticleList;
								adapter.setData(result.mArticleList);
							} else {
								// Appending to artBeans keeps the retained list in step with what
								// the adapter shows.
								artBeans.addAll(result.mArticleList);
								adapter.appendData(result.mArticleList);
							}
						}
						view.onLoadMoreComplete(result.nexturl);
					}
					
					// Only the initial load arms the automatic refresh, so that refresh does not
					// arm it again.
					if(!isRefresh&&!isLoadMore){
						isAutoFlush = true;
						autoFlush();
					}
				}
			}
		};
		loadArticleTask.execute();
	}
	
	public void cancelTask() {
		if (loadArticleTask != null) {
			loadArticleTask.cancel(true);
		}
		loadArticleTask = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops a pending result from being applied to a destroyed view.
		cancelTask();
	}

	class LvAdapter extends RootAdapter<ListItemSubBean> {
		public LvAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemViewType(int position) {
			// The bean's type must be 0 (no picture) or 1 (one picture), matching
			// getViewTypeCount.
			return ((ListItemSubBean) getItem(position)).type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int type = getItemViewType(position);
			HolderView noPicHolder = null;
			HolderView onePicHolder = null;
			// The ListView recycles rows per view type, so a recycled row's tag holds the holder
			// built for this same type.
			if (convertView == null) {
				switch (type) {
				case 0:
					noPicHolder = new HolderView();
					convertView = inflater.inflate(
							R.layout.item_article_nopic, null);
					noPicHolder.titleTv = (TextView) convertView
							.findViewById(R.id.item_title_tv);
					noPicHolder.introTv = (TextView) convertView
							.findViewById(R.id.item_intro_tv);
					noPicHolder.dateTv = (TextView) convertView
							.findViewById(R.id.item_date_tv);
					convertView.setTag(noPicHolder);
					break;
				case 1:
					onePicHolder = new HolderView();
					convertView = inflater.inflate(
							R.layout.item_article_one_pic, null);
					onePicHolder.titleTv = (TextView) convertView
							.findViewById(R.id.item_title_tv);
					onePicHolder.introTv = (TextView) convertView
							.findViewById(R.id.item_intro_tv);
					onePicHolder.dateTv = (TextView) convertView
							.findViewById(R.id.item_date_tv);
					onePicHolder.picIv = (ImageView) convertView
							.findViewById(R.id.item_pic_iv);
					convertView.setTag(onePicHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
					noPicHolder = (HolderView) convertView.getTag();
					break;
				case 1:
					onePicHolder = (HolderView) convertView.getTag();
					break;

				default:
					break;
				}
			}

			final ListItemSubBean item = (ListItemSubBean) getItem(position);
			switch (type) {
			case 0:
				// Articles in the read record use the black_1 color; unread ones use black.
				if (readRecord.get(item.aid) != null) {
					noPicHolder.titleTv.setTextColor(getResources().getColor(
							R.color.black_1));
				} else {
					noPicHolder.titleTv.setTextColor(getResources().getColor(
							R.color.black));
				}
				noPicHolder.titleTv.setText(item.title);
				noPicHolder.introTv.setText(item.des);
				noPicHolder.dateTv.setText(item.magTitle);
				break;
			case 1:
				if (readRecord.get(item.aid) != null) {
					onePicHolder.titleTv.setTextColor(getResources().getColor(
							R.color.black_1));
				} else {
					onePicHolder.titleTv.setTextColor(getResources().getColor(
							R.color.black));
				}
				onePicHolder.titleTv.setText(item.title);
				onePicHolder.introTv.setText(item.des);
				onePicHolder.dateTv.setText(item.magTitle);
				BitmapLoadUtil.display(onePicHolder.picIv, item.thumbnail_small);
				break;
			default:
				break;
			}
			// A new listener on each bind keeps the captured position matching the row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ProvideData.ibLists = getData();
					OpenTargetActivityUtils.openNewSweepReaderActivity(act,
							position);
				}
			});
			return convertView;
		}

		class HolderView {
			TextView titleTv;
			TextView introTv;
			TextView dateTv;
			ImageView picIv;
		}
	}
}
