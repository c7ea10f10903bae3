/*
 * Shows one paged grid of entries fetched from a URL given in the fragment arguments, titled with
 * the given name. All loading goes through the pull-to-refresh view: loadDataAfterView opens its
 * header after 100 ms, and the onRefresh callback fetches the first page. onLoadMore fetches the
 * URL that the previous result named in nexturl. Each fetch is one AsyncTask that replaces any
 * running one. Refresh results replace the grid data and load-more results are appended.
 */
package com.bratevel.phone.fragment.bookstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.pull.view.FootAdapter;
import com.bratevel.pull.view.MyLoadMoreGridView;
import com.bratevel.pull.view.PullToRefreshView;

/**
 * 书店模块的更多展示
 * */
public abstract class MoreFragement extends BaseFragment implements View.OnClickListener {

	private ImageView titleLeftIv;
	private TextView titleMiddleTv;
	private String titleName;
	private String url;
	private MyLoadMoreGridView moreLv;
	private GridAdapter adapter;
	private LoadDataManager dataManager;
	private AsyncTask<Void, Void, InfoEntryBean> loadTask;
	private PullToRefreshView view;
	private String issueType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		// Reads the keys "name", "moreUrl" and "issueType". issueType is later compared with
		// equals, so the arguments must carry it.
		Bundle bundle = getArguments();
		titleName = bundle.getString("name");
		url = bundle.getString("moreUrl");
		issueType = bundle.getString("issueType");
		dataManager = LoadDataManager.getInstance(act);
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		titleLeftIv = (ImageView) rootView.findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) rootView.findViewById(R.id.title_middle_tv);
		titleMiddleTv.setText(titleName);
		titleLeftIv.setOnClickListener(this);
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				doLoadTask(url, false);
			}

			@Override
			public void onLoadMore(String nextUrl) {
				doLoadTask(nextUrl, true);
			}
		});
		// 不显示加载更多
		view.onLoadMoreComplete("");
		moreLv = (MyLoadMoreGridView) rootView.findViewById(R.id.fr_more_gv);
		adapter = new GridAdapter(act);
		// The footer stays off until a result brings a non-empty nexturl.
		adapter.setFooterViewEnable(false);// 不使用加载更多
		moreLv.setAdapter(adapter);
	}

	public abstract void goBack();

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		// No task starts here. The first page loads only through the onRefresh callback, so it
		// depends on openView leading to that callback. The 100 ms delay moves the open past this
		// call.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.openView();
			}
		}, 100);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.title_left_iv) {
			goBack();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelTask();
	}

	private void cancelTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * isLoadMore false replaces the grid contents; true appends to them.
	 */
	private void doLoadTask(final String url, final boolean isLoadMore) {
		cancelTask();
		loadTask = new AsyncTask<Void, Void, InfoEntryBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (loadTask == null || loadTask == this) {
					view.onRefreshComplete();
				}
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				return dataManager.getInfoEntryBean(url);
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				if (!isCancelled()) {
					view.onRefreshComplete();
					// For example, a null result or an empty nexturl hides the footer. A non-empty
					// nexturl shows the footer and is handed to the view for the next onLoadMore.
					String loadMoreUrl = null;
					if (result != null) {
						loadMoreUrl = result.nexturl;
					}
					view.onLoadMoreComplete(loadMoreUrl);
					adapter.setFooterViewEnable(!TextUtils.isEmpty(loadMoreUrl));
					// Grid data changes only for status 1. A failed page still closes the header
					// and updates the footer.
					if (result != null) {
						if (result.status == 1) {
							if (isLoadMore) {
								adapter.appendData(result.ibLists);
							} else {
								adapter.setData(result.ibLists);
							}
						}
					}
				}
			}
		};
		loadTask.execute();
	}

	public abstract void showDetailFragment(String issuetype, String id);

	class GridAdapter extends FootAdapter<InfoEntrySubBean> {

		public GridAdapter(Context context) {
			super(context);
		}

		@Override
		public int getColumns() {
			// Three cells per row.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, boolean isReuse) {
			HodlerView hodlerView;
			// isReuse, supplied by FootAdapter, takes the place of the usual convertView null
			// check: only a fresh cell gets a holder tag.
			if (!isReuse) {
				hodlerView = new HodlerView();
				convertView = MoreFragement.this.inflater.inflate(R.layout.item_store_mag, null);
				hodlerView.itemLl = convertView.findViewById(R.id.item_parant_ll);
				hodlerView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
				hodlerView.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
				hodlerView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv);
				hodlerView.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
				convertView.setTag(hodlerView);
			} else {
				hodlerView = (HodlerView) convertView.getTag();
				// Undoes clearView, which hides this same container.
				hodlerView.itemLl.setVisibility(View.VISIBLE);
			}
			// Positions at or past getItemSize() get no data and keep whatever the cell shows,
			// which may be hidden by clearView.
			if (position < getItemSize()) {
				final InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
				BitmapLoadUtil.display(hodlerView.picIv, item.thumbnail_small);
				hodlerView.nameTv.setText(item.title);

				// A "magazine" entry shows its issue under a one-line title and opens by
				// magazineId. Every other type hides the date, allows two title lines and opens by
				// bookId.
				if (issueType.equals("magazine")) {
					hodlerView.dateTv.setText(item.issue);
					hodlerView.nameTv.setLines(1);
					hodlerView.dateTv.setVisibility(View.VISIBLE);
				} else {
					hodlerView.dateTv.setVisibility(View.GONE);
					hodlerView.nameTv.setLines(2);
				}
				// A price of exactly "0" shows 免费; any other value, for example "12", shows "￥12".
				if ("0".equals(item.price)) {
					hodlerView.priceTv.setText("免费");
				} else {
					hodlerView.priceTv.setText("￥" + item.price);
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id;
						if (issueType.equals("magazine")) {
							id = item.magazineId;
						} else {
							id = item.bookId;
						}
						showDetailFragment(issueType, id);
					}
				});
			}
			return convertView;
		}

		@Override
		public View clearView(View convertView) {
			View viewById = convertView.findViewById(R.id.item_parant_ll);
			if (viewById != null)
				viewById.setVisibility(View.GONE);
			return convertView;
		}

		class HodlerView {
			View itemLl;
			ImageView picIv;
			TextView nameTv;
			TextView dateTv;
			TextView priceTv;
		}

	}

}
