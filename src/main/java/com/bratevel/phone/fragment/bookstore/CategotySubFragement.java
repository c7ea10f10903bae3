/*
 * Shows a three-column grid of books or magazines from one category, with a "newest" tab and a
 * "hottest" tab. Each tab has its own adapter and keeps its own last result. The arguments
 * "title", "type" and "categoryId" are read before the views are built, and type "magazine"
 * switches both loading and item layout to magazines. Every load goes through loadTask, which
 * cancels the previous task first, so only the latest task's result is applied. Pull-to-refresh
 * reloads the first page, and load-more follows the stored result's next URL. Subclasses supply
 * back, detail and search navigation.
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
import com.bratevel.phone.util.SearchUtil;
import com.bratevel.pull.view.FootAdapter;
import com.bratevel.pull.view.MyLoadMoreGridView;
import com.bratevel.pull.view.PullToRefreshView;

public abstract class CategotySubFragement extends BaseFragment implements View.OnClickListener {

	private String type;
	private String title;
	private GridAdapter newAdapter;
	private GridAdapter hotAdapter;
	private String categoryId;
	/**
	 * The one live load; each loadTask call cancels and replaces it.
	 */
	private AsyncTask<Void, Void, InfoEntryBean> loadTask;
	/**
	 * 0 selects the newest tab and 1 the hottest; it is passed to the data manager and decides
	 * which adapter and bean a result goes to.
	 */
	private int tag = 0;
	/**
	 * Last result per tab (also hotBean below); its nexturl is where the next load-more request
	 * reads from.
	 */
	protected InfoEntryBean newBean;
	protected InfoEntryBean hotBean;
	private LoadDataManager dataManager;
	private SearchUtil searchUtil;
	private PullToRefreshView view;
	private boolean isMag;
	private ImageView titleLeftIv;
	private TextView titleMiddleTv;
	private ImageView titleRightIv;
	private TextView newestTv;
	private TextView hotestTv;
	private MyLoadMoreGridView categoryGv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_categorysub, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		Bundle bundle = getArguments();
		title = bundle.getString("title");
		type = bundle.getString("type");
		categoryId = bundle.getString("categoryId");
		// type must be non-null here or equals throws; only the exact value "magazine" selects
		// magazine data.
		isMag = type.equals("magazine");
		dataManager = LoadDataManager.getInstance(act);
		// Search text is forwarded to the subclass's showSearchFragment.
		searchUtil = new SearchUtil(act, 1) {
			@Override
			protected void doSearch(String text) {
				showSearchFragment(text);
			}
		};
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		titleLeftIv = (ImageView) rootView.findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) rootView.findViewById(R.id.title_middle_tv);
		titleMiddleTv.setText(title);
		titleRightIv = (ImageView) rootView.findViewById(R.id.title_right_iv);
		titleRightIv.setVisibility(View.VISIBLE);
		titleRightIv.setImageResource(R.drawable.search_store);
		newestTv = (TextView) rootView.findViewById(R.id.fr_newest_tv);
		hotestTv = (TextView) rootView.findViewById(R.id.fr_hotest_tv);
		categoryGv = (MyLoadMoreGridView) rootView.findViewById(R.id.fr_category_gv);
		newAdapter = new GridAdapter(act);
		hotAdapter = new GridAdapter(act);
		// The newest adapter is shown first, matching the initial tag of 0.
		categoryGv.setAdapter(newAdapter);
		categoryGv.setOnScrollListener(BitmapLoadUtil.getPauseOnScrollListener(categoryGv));
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isRefresh true lets onPostExecute accept even a null or failed result, so the
				// refresh indicator is always stopped.
				loadTask(0, isMag, categoryId, tag, true);
			}

			@Override
			public void onLoadMore(String nextUrl) {
				// With flag 1 the task ignores this URL argument and reads nexturl from newBean or
				// hotBean instead.
				loadTask(1, isMag, nextUrl, tag, true);
			}
		});
		view.onLoadMoreComplete("");
		titleLeftIv.setOnClickListener(this);
		titleRightIv.setOnClickListener(this);
		newestTv.setOnClickListener(this);
		hotestTv.setOnClickListener(this);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		loadTask(0, isMag, categoryId, tag, false);
	}

	@Override
	public void onDestroyView() {
		// Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so a late result
		// is not written into this fragment's adapters.
		cancelTask();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			goBack();
		} else if (id == R.id.title_right_iv) {
			searchUtil.showSearchPw();
		} else if (id == R.id.fr_newest_tv) {
			selectNewest();
		} else if (id == R.id.fr_hotest_tv) {
			selectHotest();
		}
	}

	private void selectHotest() {
		// Tapping the tab that is already selected does nothing and triggers no reload.
		if (tag != 1) {
			newestTv.setTextColor(getResources().getColor(R.color.gray));
			hotestTv.setTextColor(getResources().getColor(R.color.white));
			newestTv.setBackgroundResource(R.drawable.textview_normal_style_left);
			hotestTv.setBackgroundResource(R.drawable.textview_select_style_right);
			// The adapter is swapped and tag updated before loading, so the result lands in the
			// adapter now on screen.
			categoryGv.setAdapter(hotAdapter);
			tag = 1;
			// The first page is reloaded on every switch, even if this tab's adapter already holds
			// data.
			loadTask(0, isMag, categoryId, tag, false);
		}
	}

	private void selectNewest() {
		if (tag != 0) {
			newestTv.setTextColor(getResources().getColor(R.color.white));
			hotestTv.setTextColor(getResources().getColor(R.color.gray));
			newestTv.setBackgroundResource(R.drawable.textview_select_style_left);
			hotestTv.setBackgroundResource(R.drawable.textview_normal_style_right);
			categoryGv.setAdapter(newAdapter);
			tag = 0;
			loadTask(0, isMag, categoryId, tag, false);
		}
	}

	private void cancelTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	// flag 0 loads the first page, flag 1 loads the next page
	private void loadTask(final int flag, final boolean isMag, final String categoryId, final int tag,
			final boolean isRefresh) {
		cancelTask();
		loadTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				InfoEntryBean infoEntryBean = null;
				// Flag 0 asks for the first page by category and tab; flag 1 asks for the next
				// page of the current tab.
				switch (flag) {
				case 0:
					if (isMag) {
						infoEntryBean = dataManager.getMagCategoryBean(categoryId, tag, isRefresh);
					} else {
						infoEntryBean = dataManager.getBookCategoryBean(categoryId, tag, isRefresh);
					}
					break;
				case 1:
					if (tag == 0) {
						// The bean is read when the task runs; if this tab has no result yet, the
						// load yields null.
						infoEntryBean = newBean == null ? null : dataManager.getMoreInfoEntryBean(newBean.nexturl);

					} else {
						infoEntryBean = hotBean == null ? null : dataManager.getMoreInfoEntryBean(hotBean.nexturl);
					}
					break;
				default:
					break;
				}
				return infoEntryBean;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Stops whichever indicator this flag started; a null next URL is reported for an
				// aborted load-more.
				switch (flag) {
				case 0:
					view.onRefreshComplete();
					break;
				case 1:
					view.onLoadMoreComplete(null);
					break;
				default:
					break;
				}
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				if (!isCancelled()) {
					// A result is applied when it is non-null with non-zero status, or on any
					// refresh. For example, a first load that returns null calls openView instead.
					if ((result != null && result.status != 0) || isRefresh) {
						view.onRefreshComplete();
						String nextUrl = result == null ? null : result.nexturl;
						view.onLoadMoreComplete(nextUrl);
						if (tag == 0) {
							// The bean is stored even when status is not 1. After a load-more, the
							// bean is the page just fetched, so the next load-more continues from
							// that page's nexturl.
							newBean = result;
							// The footer is enabled only when a non-empty next URL exists.
							newAdapter.setFooterViewEnable(TextUtils.isEmpty(nextUrl) ? false : true);
						} else {
							hotBean = result;
							hotAdapter.setFooterViewEnable(TextUtils.isEmpty(nextUrl) ? false : true);
						}
						// Only status 1 changes the grid contents; other accepted results update
						// only paging state.
						if (result != null && result.status == 1) {
							switch (flag) {
							case 0:
								if (tag == 0) {
									// A first-page load replaces the list.
									newAdapter.setData(result != null ? result.ibLists : null);
								} else {
									hotAdapter.setData(result != null ? result.ibLists : null);
								}
								break;
							case 1:
								// A next-page load appends, and a null list leaves the grid
								// unchanged.
								if (result.ibLists != null) {
									if (tag == 0) {
										newAdapter.appendData(result.ibLists);
									} else {
										hotAdapter.appendData(result.ibLists);
									}
								}
								break;
							default:
								break;
							}
						}
					} else {
						view.openView();
					}
				}
			}
		};
		loadTask.execute();
	}

	/**
	 * FootAdapter passes hasData to getView and calls clearView; items are laid out three per row.
	 */
	class GridAdapter extends FootAdapter<InfoEntrySubBean> {

		public GridAdapter(Context context) {
			super(context);
		}

		@Override
		public int getColumns() {
			return 3;
		}

		@Override
		public View clearView(View convertView) {
			// Hides the item content container but returns the same cell view.
			View parantV = convertView.findViewById(R.id.item_parant_ll);
			if (parantV != null) {
				parantV.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, boolean hasData) {
			HodlerView hodlerView = null;
			// Without hasData a new cell is inflated and its holder stored in the tag. Otherwise
			// the holder is reused and the container is made visible again, since clearView may
			// have hidden it.
			if (!hasData) {
				hodlerView = new HodlerView();
				convertView = CategotySubFragement.this.inflater.inflate(R.layout.item_store_mag, null);
				hodlerView.parantV = convertView.findViewById(R.id.item_parant_ll);
				hodlerView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
				hodlerView.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
				hodlerView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv);
				hodlerView.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
				convertView.setTag(hodlerView);
			} else {
				hodlerView = (HodlerView) convertView.getTag();
				hodlerView.parantV.setVisibility(View.VISIBLE);
			}
			// Positions at or past getItemSize() get no item binding.
			if (position < getItemSize()) {
				final InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
				BitmapLoadUtil.display(hodlerView.picIv, item.thumbnail_small);
				hodlerView.nameTv.setText(item.title);
				// Magazines show the issue and a one-line title; books hide the date line and
				// allow a two-line title.
				if (isMag) {
					hodlerView.dateTv.setVisibility(View.VISIBLE);
					hodlerView.dateTv.setText(item.issue);
					hodlerView.nameTv.setLines(1);
				} else {
					hodlerView.dateTv.setVisibility(View.GONE);
					hodlerView.nameTv.setLines(2);
				}
				// The price is prefixed with a currency sign.
				hodlerView.priceTv.setText("￥" + item.price);
				// The listener is replaced on every bind, so a reused cell opens the item now at
				// this position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isMag) {
							showMagDetailFragment(item.magazineId);
						} else {
							showBookDetailFragment(item.bookId);
						}
					}
				});
			}
			return convertView;
		}

		class HodlerView {
			View parantV;
			ImageView picIv;
			TextView nameTv;
			TextView dateTv;
			TextView priceTv;
		}
	}

	/**
	 * Navigation hooks that a concrete subclass must implement.
	 */
	public abstract void goBack();

	public abstract void showMagDetailFragment(String id);

	public abstract void showBookDetailFragment(String id);

	public abstract void showSearchFragment(String keyWords);
}
