/*
 * Shows a bookstore list filled from LoadDataManager.getRecommendBean("onsale", ...), with an ad
 * header on a MyXListView inside a pull-to-refresh container. The first load runs as a non-refresh
 * AsyncTask. When it finishes, a flag and the user-visible hint decide when to open the refresh
 * header, whose listener fetches again with isRefresh true. The last good RecommendBean stays in a
 * field, so a rebuilt view is filled without a fetch. Row taps, "more" taps and ad taps go out
 * through abstract methods that the subclass supplies.
 */
package com.bratevel.phone.fragment.bookstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.RecommendBean;
import com.bratevel.phone.bean.RecommendSubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.view.MyXListView;
import com.bratevel.phone.view.itemlist.RecommendItemView;
import com.bratevel.pull.view.PullToRefreshView;

/**
 * Layouts here are inflated with a null parent, which the InflateParams lint check would otherwise
 * flag.
 */
@SuppressLint("InflateParams")
public abstract class CuxiaoFragement extends BaseFragment {

	private MyXListView cuxiaoLv;
	private ListAdapter adapter;
	private LoadDataManager dataManager;
	/**
	 * Holds the last result whose status was 1. It outlives onDestroyView, so loadDataAfterView
	 * can refill a rebuilt view from it.
	 */
	private RecommendBean resutlBean;
	private AsyncTask<Void, Void, RecommendBean> recommendTask;
	private PullToRefreshView view;
	/**
	 * Set to true only after a non-refresh load finishes. autoFlush clears it, so the header opens
	 * once per such load.
	 */
	private boolean isAutoFlush = false;
	private boolean isVisibleToUser = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When hasInit is set, the earlier rootView is returned again, which is why onDestroyView
		// detaches it from its parent.
		if (!hasInit) {
			rootView = inflater.inflate(R.layout.fragment_cuxiao, null);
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
		// Relies on initRootView having already created adapter and cuxiaoLv. With a cached bean,
		// both the list and the ad header are refilled from it; otherwise a first, non-refresh
		// fetch starts.
		if (resutlBean != null) {
			adapter.setData(resutlBean.rebs);
			cuxiaoLv.setHeaderData(resutlBean.adbs);
		}else {
			doRecommendTask(false);// 加载数据也是刷新数据
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		autoFlush();
	}

	private void autoFlush() {
		// All three conditions must hold. For example, if the load finishes while the page is off
		// screen, isAutoFlush stays true until the user swipes here and this hint arrives with
		// true.
		if (isVisibleToUser && isAutoFlush && cuxiaoLv != null) {
			view.openView(); //这里判断 listview是不是初始化了 和用户可见的状态 到可见的状态的时候才会加载数据
			isAutoFlush = false;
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
		cuxiaoLv = (MyXListView) rootView.findViewById(R.id.fr_cuxiao_lv);
		cuxiaoLv.setAdAction(new MyXListView.AdAction() {

			@Override
			public void doAdAction(String adUrl) {
				openAppBrowser(adUrl);// 打开应用浏览器浏览网页
			}
		});
		adapter = new ListAdapter(act);
		cuxiaoLv.setAdapter(adapter);
	}

	public abstract void openAppBrowser(String adUrl);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelRecomendTask();
		// A View can have only one parent, so the retained rootView must be detached before
		// onCreateView can hand it back again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		parent.removeView(rootView);
	}

	private void cancelRecomendTask() {
		if (recommendTask != null) {
			recommendTask.cancel(true);
			recommendTask = null;
		}
	}

	/**
	 * Any running fetch is cancelled first, so only the latest task's result reaches the list.
	 * isRefresh is passed to getRecommendBean and also decides whether the auto-open step follows.
	 */
	private void doRecommendTask(final boolean isRefresh) {
		cancelRecomendTask();
		recommendTask = new AsyncTask<Void, Void, RecommendBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected RecommendBean doInBackground(Void... params) {
				return dataManager.getRecommendBean("onsale",isRefresh);
			}

			@Override
			protected void onPostExecute(RecommendBean result) {
				super.onPostExecute(result);
				// The header is closed for every delivered result. A null result or a status other
				// than 1 leaves the list and header data as they were.
				view.onRefreshComplete();
				if (!isCancelled()) {
					if (result != null) {
						if (result.status == 1) {
							resutlBean = result;
							adapter.setData(resutlBean.rebs);
							cuxiaoLv.setHeaderData(resutlBean.adbs);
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

	private class ListAdapter extends RootAdapter<RecommendSubBean> {

		public ListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HodlerView hodlerView;
			if (convertView == null) {
				hodlerView = new HodlerView();
				// A row is inflated and its holder stored as the tag only when convertView is
				// null. The inflated root itself is used as the RecommendItemView.
				convertView = CuxiaoFragement.this.inflater.inflate(R.layout.item_storehome_recommend, null);
				hodlerView.itemView = (RecommendItemView) convertView;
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
		 * One listener is shared by every row and forwards its taps to the subclass's abstract
		 * handlers.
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
