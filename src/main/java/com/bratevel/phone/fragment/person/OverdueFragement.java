/*
 * Shows a grid of magazine issues for one brand, loaded page by page, with a title bar whose back
 * arrow and grid cells call subclass callbacks. setInitData must provide the title and brand id
 * before the views are built and the first load starts. doLoadTask fetches the first page by brand
 * id and later pages from nextUrl, which each finished load replaces. A scroll listener asks for
 * the next page when the last cell is visible, and redraws the grid when scrolling stops.
 */
package com.bratevel.phone.fragment.person;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.manger.LoadDataManager;

public abstract class OverdueFragement extends BaseFragment implements View.OnClickListener {
	private ImageView titleLeftIv;
	private TextView titleMiddleTv;
	private LoadDataManager dataManager;
	private String titleName;
	private String brandId;
	private GridView overdueLv;
	private GridAdapter adapter;
	/**
	 * Set by each finished, non-cancelled load; while it is null or empty, no further page is
	 * requested.
	 */
	private String nextUrl;
	private AsyncTask<Void, Void, InfoEntryBean> loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_overdue, null);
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
		titleLeftIv = (ImageView) rootView.findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) rootView.findViewById(R.id.title_middle_tv);
		titleMiddleTv.setText(titleName);
		titleLeftIv.setOnClickListener(this);
		// 以上是title
		overdueLv = (GridView) rootView.findViewById(R.id.fr_overdue_gv);
		overdueLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked on every scroll-state change. totalItemCount comes from onScroll, so
				// with 20 cells the load starts once index 19 is visible.
				if (!TextUtils.isEmpty(nextUrl) && view.getLastVisiblePosition() == totalItemCount - 1) {
					doLoadTask(true, null);
				}
				// Redraws only on the change into idle, not on repeated idle reports.
				if (scrollState == SCROLL_STATE_IDLE && this.scrollState != scrollState) {
					adapter.notifyDataSetChanged();
				}
				this.scrollState = scrollState;
			}

			private int scrollState;
			private int totalItemCount;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.totalItemCount = totalItemCount;
			}
		});
		adapter = new GridAdapter(act);
		overdueLv.setAdapter(adapter);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		doLoadTask(false, brandId);
	}

	public void setInitData(String name, String brandId) {
		titleName = name;
		this.brandId = brandId;
	}

	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.title_left_iv) { // 左
			goBack();
		}
	}

	private void cancelTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * The brandId parameter shadows the field. A further page ignores it and uses nextUrl, so
	 * callers pass null.
	 */
	private void doLoadTask(final boolean isMore, final String brandId) {
		cancelTask();
		loadTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// cancelTask has already stored the new task by the time this runs, so an older
				// task's cancellation doesn't hide the new task's progress.
				if (loadTask == null || loadTask == this) {
					hideLoadProgress();
				}
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				return isMore ? dataManager.getInfoEntryBean(nextUrl) : dataManager.getOverdueMag(brandId);
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				// Progress is hidden even for a cancelled task.
				hideLoadProgress();
				if (!isCancelled()) {
					if (result != null && result.status == 1) {
						if (isMore) {
							adapter.appendData(result.ibLists);
						} else {
							adapter.setData(result.ibLists);
						}
					}
					// A null result clears nextUrl and ends paging; a result whose status is not 1
					// still replaces nextUrl.
					nextUrl = result == null ? null : result.nexturl;
				}
			};
		};
		loadTask.execute();
	}

	class GridAdapter extends RootAdapter<InfoEntrySubBean> {

		public GridAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HodlerView hodlerView;
			if (convertView == null) {
				hodlerView = new HodlerView();
				convertView = inflater.inflate(R.layout.item_store_mag, null);
				hodlerView.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
				hodlerView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv);
				hodlerView.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
				hodlerView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);

				convertView.setTag(hodlerView);
			} else {
				hodlerView = (HodlerView) convertView.getTag();
			}
			final InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
			BitmapLoadUtil.display(hodlerView.picIv, item.thumbnail_small);
			hodlerView.nameTv.setText(item.title);
			hodlerView.dateTv.setText(item.issue);
			hodlerView.priceTv.setText("￥" + item.price);
			// Set on every bind, so a recycled cell opens the item it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailFragment(item.magazineId);
				}
			});
			return convertView;
		}

		class HodlerView {
			TextView nameTv;
			TextView dateTv;
			TextView priceTv;
			ImageView picIv;
		}

	}

	public abstract void goBack();

	public abstract void showDetailFragment(String magId);
}
