/*
 * Shows the bookstore front list from LoadDataManager.getRecommendBean("index", ...) under a
 * one-item ad header built from a Media object saved in preferences. A first non-refresh fetch
 * runs, then the pull-to-refresh header opens automatically once the page is visible, and its
 * listener fetches with isRefresh true. The header is rebuilt from preferences when the view is
 * built and each time the fragment is shown again, never from the fetched bean. Row taps and ad
 * taps go to abstract methods.
 */
package com.bratevel.phone.fragment.bookstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.AdBean;
import com.bratevel.phone.bean.Media;
import com.bratevel.phone.bean.RecommendBean;
import com.bratevel.phone.bean.RecommendSubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.view.MyXListView;
import com.bratevel.phone.view.itemlist.RecommendItemView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public abstract class RecommandFragement extends BaseFragment {

	private LoadDataManager dataManager;
	private MyXListView recommendLv;
	private AsyncTask<Void, Void, RecommendBean> recommendTask;
	private ListAdapter adapter;
	/**
	 * Kept across view rebuilds. loadDataAfterView refills only the list from it, because the
	 * header comes from handlerAd.
	 */
	private RecommendBean resultBeans;
	private PullToRefreshView view;
	private boolean isAutoFlush = false;
	private boolean isVisibleToUser = false;
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is returned again when hasInit is set, so onDestroyView detaches it from its
		// parent.
		if (!hasInit) {
			rootView = inflater.inflate(R.layout.fragment_recommend, null);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		dataManager = LoadDataManager.getInstance(act);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		if (resultBeans != null) {
			adapter.setData(resultBeans.rebs);
		} else {
			doRecommendTask(false);
		}
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				doRecommendTask(true);
			}

			@Override
			public void onLoadMore(String nextUrl) {
			}
		});
		// 不显示加载更多
		view.onLoadMoreComplete("");
		recommendLv = (MyXListView) findViewById(R.id.fr_recommend_lv);
		recommendLv.setOnScrollListener(BitmapLoadUtil.getPauseOnScrollListener(recommendLv));
		// On a reused rootView the list already holds its header view, so it is added only on the
		// first build.
		if (!hasInit) {//////第一次进入 设置头轮播
			recommendLv.setHeadView(act);
		}
		handlerAd();
		recommendLv.setAdAction(new MyXListView.AdAction() {

			@Override
			public void doAdAction(String adUrl) {
				openAppBrowser(adUrl);//打开应用浏览器浏览网页
			}
		});
		adapter = new ListAdapter(act);
		recommendLv.setAdapter(adapter);
	}

	private void handlerAd() {
		Media media = PreferencesUtil.getMedia(act);
		// No saved Media, or an empty mUrl, clears the header with null. Otherwise the Media's
		// action, target, type and mUrl are copied into a single AdBean.
		if (media == null || TextUtils.isEmpty(media.mUrl)) {
			recommendLv.setHeaderData(null);
		} else {
			List<AdBean> list = new ArrayList<AdBean>();
			AdBean ab = new AdBean();
			ab.action = media.action;
			ab.target = media.target;
			ab.type = media.type;
			ab.url = media.mUrl;
			list.add(ab);
			recommendLv.setHeaderData(list);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Rereads the saved Media each time the fragment is shown while added, so a newly saved
		// Media appears without rebuilding the view.
		if (!hidden && isAdded()) {
			handlerAd();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		autoFlush();
	}

	private void autoFlush() {
		// recommendLv is null while the view is not built, because setUserVisibleHint can come
		// first. Clearing isAutoFlush makes the open happen once per non-refresh load.
		if (isVisibleToUser && isAutoFlush && recommendLv != null) {
			view.openView();
			isAutoFlush = false;
		}
	}

	private void cancelTask() {
		if (recommendTask != null) {
			recommendTask.cancel(true);
			recommendTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A View can have only one parent, so the retained rootView must be detached before
		// onCreateView returns it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		parent.removeView(rootView);
		cancelTask();
	}

	/**
	 * Any running task is cancelled first, so only the newest result reaches the list. isRefresh
	 * is forwarded to getRecommendBean and also decides whether the auto-open follows.
	 */
	private void doRecommendTask(final boolean isRefresh) {
		cancelTask();
		recommendTask = new AsyncTask<Void, Void, RecommendBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected RecommendBean doInBackground(Void... params) {
				return dataManager.getRecommendBean("index",isRefresh);
			}

			@Override
			protected void onPostExecute(RecommendBean result) {
				super.onPostExecute(result);
				// The header is closed for any delivered result. The list changes only for status
				// 1.
				view.onRefreshComplete();
				if (!isCancelled()) {
					if (result != null) {
						if (result.status == 1) {
							resultBeans = result;
							adapter.setData(resultBeans.rebs);
						}
					}
					// Only a non-refresh load arms the auto-open, so the refresh that the open
					// starts does not arm another one.
					if (!isRefresh) {
						isAutoFlush = true;
						autoFlush();
					}
				}
			}
		};
		recommendTask.execute();
	}

	public abstract void showMoreFragment(String name, String moreUrl, String issuetype);

	public abstract void showDetailFragment(String issuetype, String id);

	public abstract void openAppBrowser(String adUrl);// 广告跳转

	private class ListAdapter extends RootAdapter<RecommendSubBean> {

		public ListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HodlerView hodlerView;
			// A row is inflated only when convertView is null. Its RecommendItemView is found by
			// the id item_recommend_riv inside the row, and the holder is kept as the tag.
			if (convertView == null) {
				hodlerView = new HodlerView();
				convertView = RecommandFragement.this.inflater.inflate(R.layout.item_storehome_recommend, null);
				hodlerView.itemView = (RecommendItemView) convertView.findViewById(R.id.item_recommend_riv);
				convertView.setTag(hodlerView);
			} else {
				hodlerView = (HodlerView) convertView.getTag();
			}
			final RecommendSubBean item = (RecommendSubBean) getItem(position);
			hodlerView.itemView.setData(item, position);
			hodlerView.itemView.setItemClick(itemClick);
			return convertView;
		}

		/**
		 * One listener is shared by every row and forwards "more" and detail taps to the subclass.
		 */
		private RecommendItemView.ItemClick itemClick = new RecommendItemView.ItemClick() {

			@Override
			public void moreClick(String name, String moreUrl, String issuetype) {
				showMoreFragment(name, moreUrl, issuetype);
			}

			@Override
			public void DetailClick(String issuetype, String id) {
				showDetailFragment(issuetype, id);
			}
		};
	}

	static class HodlerView {
		RecommendItemView itemView;
	}

}
