/*
 * Shows the user's purchased items in a three-column grid with pull-to-refresh and load-more. An
 * AsyncTask fetches data from LoadDataManager: the first page by user id, and later pages by the
 * next URL returned with the previous result. resutlBean keeps the list across view recreation. An
 * auto-refresh flag is set by the "buyed_action" broadcast or after the first load. It triggers
 * the pull view only while the page is visible. Tapping a cover calls the abstract
 * showDetailFragment with the item's type and id.
 */
package com.bratevel.phone.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BroadcastUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.pull.view.FootAdapter;
import com.bratevel.pull.view.MyLoadMoreGridView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.List;

/**
 * 已购列表
 * @ClassName: BuyedFragment
 */
public abstract class BuyedFragment extends BaseFragment {
	
	private String userId;
	private PullToRefreshView view;
	private MyLoadMoreGridView hasbuyGv;
	private LoadDataManager dataManager;
	/**
	 * Changed only by setUserVisibleHint and false until then, so autoRefresh does nothing before
	 * the first visibility hint.
	 */
	private boolean isVisibleToUser;//显示是否可见
	private AsyncTask<Void, Void, InfoEntryBean> loadTask;
	/**
	 * Set by the broadcast and after a first non-refresh load. autoRefresh clears it, so one
	 * setting causes at most one refresh.
	 */
	private boolean isAutoRefresh;
	/**
	 * This field stays set when the view is destroyed, so a recreated view reuses the cached list
	 * instead of reloading it.
	 */
	private List<InfoEntrySubBean> resutlBean;
	private GridAdapter adapter;
	Handler handler = new Handler();
	private BroadcastUtil broadcastUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_buyed, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		dataManager = LoadDataManager.getInstance(act);
		userId = PreferencesUtil.getUserId(act);
		// The receiver is registered here. It is removed only if the owner calls
		// unRegisterBrocast; nothing in this class calls it.
		registerBroadcast();
	}
	
	//注册广播
	private void registerBroadcast() {
		broadcastUtil = new BroadcastUtil(getActivity()) {
			@Override
			public void updateData(Intent intent) {
				super.updateData(intent);
				// The broadcast only marks the data as stale. The refresh happens at the next
				// autoRefresh call.
				isAutoRefresh = true;
			}
		};
		broadcastUtil.registerBroadcast("buyed_action");
	}

	//取消广播
	public void unRegisterBrocast(){
		if(broadcastUtil!=null){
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
				// A pull reloads the first page by user id with isRefresh set, so the auto-refresh
				// flag is not set again.
				loadTask(false, userId, true);
			}

			@Override
			public void onLoadMore(String nextUrl) {
				// An empty next URL means there are no more pages, so nothing is loaded.
				if(!TextUtils.isEmpty(nextUrl)) {
					loadTask(true, nextUrl, false);
				}

			}
		});
		
		hasbuyGv = (MyLoadMoreGridView) findViewById(R.id.fr_buyed_gv);
		hasbuyGv.setOnScrollListener(BitmapLoadUtil.getPauseOnScrollListener(hasbuyGv));
		adapter = new GridAdapter(act);
		hasbuyGv.setAdapter(adapter);
		// The footer stays off until a result arrives that carries a next URL.
		adapter.setFooterViewEnable(false);

	}
	
	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		// Null only before the first successful load of this fragment instance.
		if(resutlBean == null) {
			loadTask(false, userId, false);
		}else {
			adapter.setData(resutlBean);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			autoRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		autoRefresh();
	}
	//自动刷新
	private void autoRefresh() {
		// The hasbuyGv check keeps this from running before initRootView has found the views.
		if(isVisibleToUser && isAutoRefresh && hasbuyGv!=null) {
			view.openView();
			isAutoRefresh = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelTask();
	}
	
	private void cancelTask() {
		if(loadTask!=null) {
			// Once cancelled, onCancelled runs instead of onPostExecute, which still ends both
			// pull indicators.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void loadTask(final boolean ismMore, final String userIdOrUrl, final boolean isRefresh) {
		// A previous request is cancelled first, so at most one load runs at a time.
		cancelTask();
		loadTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				// ismMore chooses between two paths: fetching the given next URL, or fetching the
				// first page for the user id with the refresh flag.
				return ismMore? dataManager.getMoreInfoEntryBean(userIdOrUrl):dataManager.getBuyed(userIdOrUrl, isRefresh);
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				view.onRefreshComplete();
				view.onLoadMoreComplete(null);
			}


			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				view.onRefreshComplete();
				if(!isCancelled()) {
					// Status 1 counts as success. A more-page appends to both the cache and the
					// adapter, while a first-page load replaces both.
					if(result!=null && result.status ==1){
						if(ismMore) {
							resutlBean.addAll(result.ibLists);
							adapter.appendData(result.ibLists);
						}else {
							resutlBean = result.ibLists;
							adapter.setData(result.ibLists);
						}
						
					}
					// A failed or empty result gives a null next URL, which stops load-more and
					// hides the footer.
					String nextUrl = result == null?null:result.nexturl;
					view.onLoadMoreComplete(nextUrl);
					adapter.setFooterViewEnable(!TextUtils.isEmpty(nextUrl));
					// Trace: loadDataAfterView calls loadTask(false, userId, false), and on
					// completion the flag is set. If the page is visible, autoRefresh starts a
					// pull refresh at once; otherwise it waits for setUserVisibleHint or
					// onHiddenChanged.
					if(!ismMore) {
						if(!isRefresh) {
							isAutoRefresh = true;
							autoRefresh();
						}
					}
				}
			}
			
		};

		loadTask.execute();
		
	}
	
	class GridAdapter extends FootAdapter<InfoEntrySubBean>{

		public GridAdapter(Context context) {
			super(context);
		}
		
		@Override
		public int getColumns() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, boolean isReuse) {
			HodlerView hodlerView;
			if(!isReuse) {
				hodlerView = new HodlerView();
				// A new cell is inflated only when FootAdapter says the view is not reused. Its
				// holder is stored as the view tag.
				convertView = BuyedFragment.this.inflater.inflate(R.layout.item_person_buyed, null);
				hodlerView.itempParantRl = (LinearLayout) convertView.findViewById(R.id.item_rl1);
				hodlerView.picIv = (ImageView) convertView.findViewById(R.id.item_iv1);
				hodlerView.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv1);
				hodlerView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv1);
				convertView.setTag(hodlerView);
			}else {
				hodlerView = (HodlerView) convertView.getTag();
				// A reused cell may have been hidden by clearView, so it is made visible again.
				hodlerView.itempParantRl.setVisibility(View.VISIBLE);
			}
			// Positions at or past getItemSize are not bound to data.
			if(position < getItemSize()) {
				final InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
				BitmapLoadUtil.display(hodlerView.picIv, item.thumbnail_small);
				hodlerView.nameTv.setText(item.title);
				// For "mag" items the issue is shown; other items show pubDate. The click handler
				// makes the same choice between magazineId and bookId.
				hodlerView.dateTv.setText(item.issueType.equals("mag")?item.issue:item.pubDate);
				hodlerView.picIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDetailFragment(item.issueType, item.issueType.equals("mag")?item.magazineId:item.bookId);
					}
				});
			}
			return convertView;
		}
		
		@Override
		public View clearView(View convertView) {
			// Hides the cell content instead of removing it, which is why getView restores
			// visibility on reuse.
			View v = convertView.findViewById(R.id.item_rl1);
			if(v!=null) {
				v.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class HodlerView{
			LinearLayout itempParantRl;
			ImageView picIv;
			TextView nameTv;
			TextView dateTv;
		}
	} 

	public abstract void showDetailFragment(final String issueType, final String id);
}
