/*
 * Favourites list for the user stored in preferences. It loads favourites page by page through
 * LoadDataManager on AsyncTasks and shows them in a pull-to-refresh list. Tapping an entry's
 * cancel button removes it on the server and then from the adapter. Pull-to-refresh reloads by
 * userId, while load-more follows the next-page URL from the last response. resultBean keeps the
 * loaded items so a recreated view refills the adapter without a request. Both a "store_action"
 * broadcast and the end of the first load set isAutoRefresh, and autoRefresh opens the refresh
 * view once the fragment is visible.
 */
package com.bratevel.phone.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.UserBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BroadcastUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.List;

/**
 * 个人中心-收藏夹
 * 
 */
public abstract class StoreFragment extends BaseFragment {

	private PullToRefreshView view;
	private MyLoadMoreListView storeLv;

	private StoreAdapter adapter;

	private LoadDataManager dataManager;

	/**
	 * Its updateData override only sets isAutoRefresh; the host removes it through
	 * unRegisterBrocast.
	 */
	private BroadcastUtil broadcastUtil;// 广播

	/**
	 * Pending-refresh flag: set by the broadcast or the first load, and cleared by autoRefresh
	 * when it opens the refresh view.
	 */
	private boolean isAutoRefresh;
	/**
	 * Mirrors the last setUserVisibleHint value; false until that is called.
	 */
	private boolean isVisibleToUser;
	
	/**
	 * Lives with the fragment instance, not the view, so loadDataAfterView can reuse it after the
	 * view is rebuilt.
	 */
	private List<InfoEntrySubBean> resultBean;
	
	/**
	 * Taken from UserBean.username; used as the key for the first load and for refreshes.
	 */
	private String userId;//用户名
	private DBHanlderDao dbDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_store, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();

		dataManager = LoadDataManager.getInstance(act);
		
		UserBean userBean = PreferencesUtil.getUserBean(act);
		userId = userBean.username;
		
		dbDao = DBHanlderDao.getInstance(act);

		registerBroadcast();
	}

	private void registerBroadcast() {
		broadcastUtil = new BroadcastUtil(getActivity()) {

			@Override
			public void updateData(Intent intent) {
				super.updateData(intent);
				// The refresh itself waits until autoRefresh sees the fragment visible.
				isAutoRefresh = true;
			}
		};

		broadcastUtil.registerBroadcast("store_action");
	}

	public void unRegisterBrocast() {
		if (broadcastUtil != null) {
			broadcastUtil.unRegisterBroadcast();
		}
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull passes userId with isRefresh true, so its completion does not set
				// isAutoRefresh again.
				loadFavTask(false, userId, true);
			}

			@Override
			public void onLoadMore(String url) {
				// Load-more passes the next-page URL supplied by the list view instead of userId.
				loadFavTask(true, url, false);
			}
		});
		view.onLoadMoreComplete("");// 一进来就显示加载更多

		storeLv = (MyLoadMoreListView) findViewById(R.id.fr_store_lv);
		adapter = new StoreAdapter(act);
		storeLv.setAdapter(adapter);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();

		// Non-null means an earlier load finished in this fragment instance, so the adapter is
		// refilled from memory.
		if (resultBean != null) {// 非第一次进入
			adapter.setData(resultBean);
		} else {
			// The first load uses isRefresh false, which makes its onPostExecute request one
			// automatic refresh.
			loadFavTask(false, userId, false);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {// 显示
			autoRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;

		autoRefresh();
	}

	private void autoRefresh() {
		// All three must hold. storeLv is null until initRootView runs, and setUserVisibleHint can
		// arrive before the view exists. Clearing the flag makes each request open the view only
		// once.
		if (isVisibleToUser && isAutoRefresh && storeLv != null) {
			view.openView();
			isAutoRefresh = false;
		}
	}

	public abstract void showBookDetail(String bookId);

	public abstract void showMagDetail(String magId);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both tasks are cancelled so that none of their callbacks touches the destroyed views.
		cancelTask();
		cancelDeleteTask();
	}

	private AsyncTask<Void, Void, InfoEntryBean> loadFavTask;

	private void cancelTask() {
		if (loadFavTask != null) {
			loadFavTask.cancel(true);
		}
		loadFavTask = null;
	}

	private void loadFavTask(final boolean loadMore,
			final String userIdOrUrl, final boolean isRefresh) {
		// Only one load runs at a time; a pull started during a load-more cancels the load-more.
		cancelTask();
		loadFavTask = new AsyncTask<Void, Void, InfoEntryBean>() {

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				// loadMore picks the call. userIdOrUrl holds a URL for load-more and the userId
				// otherwise.
				return loadMore ? dataManager.getMoreInfoEntryBean(userIdOrUrl)
						: dataManager.getFavInfoEntryBean(userIdOrUrl, isRefresh);
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				// The refresh indicator stops before the result is inspected, whether it succeeded
				// or not.
				view.onRefreshComplete();
				if (!isCancelled()) {
					if (result != null && result.status == 1) {
						if (loadMore) {// 加载更多的数据
							// Each page is added to both resultBean and the adapter so the cached
							// list matches what is shown.
							resultBean.addAll(result.ibLists);
							adapter.appendData(result.ibLists);
						} else {// 第一次请求，或者刷新
							resultBean = result.ibLists;
							adapter.setData(result.ibLists);
						}
					}

					// A null result gives a null URL; a reply with a failing status still passes
					// its nexturl.
					String url = result == null ? null:result.nexturl;
					view.onLoadMoreComplete(url);

					// Only the first load sets the flag. For example, the first load finishes,
					// isAutoRefresh becomes true and openView starts a pull with isRefresh true.
					// That pull's completion skips this block, so there is no loop.
					if (!loadMore && !isRefresh) {
						isAutoRefresh = true;
						autoRefresh();
					}
				}
			}
		};
		loadFavTask.execute();
	}

	private class StoreAdapter extends RootAdapter<InfoEntrySubBean> {

		public StoreAdapter(Context context) {
			super(context);
		}

		@Override
		public void removeItem(InfoEntrySubBean bean) {
			// Removes by equality from the adapter's list and redraws.
			getData().remove(bean);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is created once per new row and kept as its tag, so recycled rows skip
			// findViewById.
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = StoreFragment.this.inflater.inflate(R.layout.item_store, null);
				holderView.picIv = (ImageView) convertView
						.findViewById(R.id.item_iv);
				holderView.titleTv = (TextView) convertView
						.findViewById(R.id.item_name_tv);
				holderView.issueTv = (TextView) convertView
						.findViewById(R.id.item_date_tv);
				holderView.cancelBtn = (Button) convertView
						.findViewById(R.id.item_cancel_store_btn);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
			BitmapLoadUtil.display(holderView.picIv, item.thumbnail_small);
			holderView.titleTv.setText(item.title);

			// A "book" entry shows pubDate and any other type shows issue.
			holderView.issueTv.setText(item.issueType.equals("book") ? item.pubDate : item.issue);

			// New listeners on every bind keep a recycled row pointing at its current item.
			holderView.picIv.setOnClickListener(new ItemClick(item));
			holderView.cancelBtn.setOnClickListener(new ItemClick(item));
			return convertView;
		}

		private class ItemClick implements View.OnClickListener {

			InfoEntrySubBean bean;

			public ItemClick(InfoEntrySubBean item) {
				this.bean = item;
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The same listener class serves both views, and the clicked view's id decides the
				// action.
				if (id == R.id.item_cancel_store_btn) {
					doDeleteTask(bean);
				} else if (id == R.id.item_iv) {
					if (bean.issueType.equals("book")) {// 书
						showBookDetail(bean.bookId);
					} else {// 期刊
						showMagDetail(bean.magazineId);
					}
				}
			}
		}
	}

	private static class HolderView {
		ImageView picIv;
		TextView titleTv, issueTv;
		Button cancelBtn;
	}

	/**
	 * Kept apart from loadFavTask, so a delete does not cancel a page load; a new delete cancels
	 * the earlier one.
	 */
	private AsyncTask<Void, Void, InfoEntryBean> deleteFvTask;

	private void cancelDeleteTask() {
		if (deleteFvTask != null) {
			deleteFvTask.cancel(true);
		}
		deleteFvTask = null;
	}

	/**
	 * 删除收藏夹项
	 */
	private void doDeleteTask(final InfoEntrySubBean bean) {
		cancelDeleteTask();
		deleteFvTask = new AsyncTask<Void, Void, InfoEntryBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				// Uses the username read from PreferencesUtil.getUserInfo when the task runs, not
				// the userId field, along with the entry's magazineId and brandId.
				return dataManager.postFav(
						PreferencesUtil.getUserInfo(act).username, bean.magazineId,
						bean.brandId, 2);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				hideLoadProgress();
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				if (!isCancelled()) {
					// A null result shows nothing. Status 1 removes the row locally without
					// reloading, and any other status shows result.error.
					if (result != null) {
						if (result.status == 1) {// 删除成功
							adapter.removeItem(bean);
						} else {// 删除失败
							ToastUtil.show(act, result.error);
						}
					}
				}
			}
		};
		deleteFvTask.execute();
	}

}
