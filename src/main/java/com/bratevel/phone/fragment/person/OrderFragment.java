/*
 * Shows the signed-in user's orders in a pull-to-refresh list with two tabs, unpaid and paid, and
 * gives each tab its own OrderAdapter that the list swaps in. Loading goes through doOrderTask, an
 * AsyncTask that asks LoadDataManager for a first page by user id or for a further page by URL.
 * When a load finishes, its rows go to the adapter of whichever tab is selected at that moment.
 * Shared state ties the parts together: curent holds the selected tab, resultUnpayBean caches the
 * unpaid rows, and isAutoFlush marks a pending reload that autoFlush runs once the fragment is
 * visible. Rows can be deleted through a second task, or paid by opening BuyActivity for a result.
 */
package com.bratevel.phone.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.handler.JsonHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.BuyActivity;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.OrderBean;
import com.bratevel.phone.bean.OrderSubBean;
import com.bratevel.phone.des.DES;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BroadcastUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract because subclasses must supply showMagDetial and showBookDetail, which open the detail
 * screen when a row's cover image is tapped.
 */
public abstract class OrderFragment extends BaseFragment implements View.OnClickListener {
	private LoadDataManager dataManager;
	private String userId;
	private Button hasnoPayBtn;
	private Button hasPayBtn;
	/**
	 * Tab ids, compared with curent and passed to doOrderTask as its pay argument.
	 */
	private static final int UNPAY = 0;
	private static final int PAY = 1;
	private PullToRefreshView view;
	private AsyncTask<Void, Void, OrderBean> loadOrderTask;
	private AsyncTask<Void, Void, InfoEntryBean> deleteOrderTask;
	private MyLoadMoreListView orderLv;
	private OrderAdapter unPayAdapter;
	private OrderAdapter payedAdapter;
	/**
	 * Request code for BuyActivity; onActivityResult reloads only when the result carries this
	 * code.
	 */
	private int REQUESTCODE = 10000;
	/**
	 * Set by the broadcast receiver, by the first load in select and after a post-payment load;
	 * autoFlush clears it once it has started a reload.
	 */
	private boolean isAutoFlush;
	private boolean isVisibleToUser;
	/**
	 * Cache of the unpaid rows: a first page replaces it and a further page is appended, so select
	 * can restore the unpaid tab without a request; clearOldData drops it.
	 */
	private List<OrderSubBean> resultUnpayBean;
	private BroadcastUtil broadcastUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		dataManager = LoadDataManager.getInstance(act);
		userId = PreferencesUtil.getUserId(act);
		// The receiver stays registered until unRegisterBrocast is called.
		registerBroadcast();
	}

	private void registerBroadcast() {
		// The receiver only marks a reload as pending; the load itself waits for autoFlush with
		// the fragment visible.
		broadcastUtil = new BroadcastUtil(getActivity()) {
			@Override
			public void updateData(Intent intent) {
				super.updateData(intent);
				isAutoFlush = true;
			};
		};
		broadcastUtil.registerBroadcast("order_action");
	}

	public void unRegisterBrocast() {
		if (broadcastUtil != null) {
			broadcastUtil.unRegisterBroadcast();

		}
	}

	public void initRootView() {
		super.initRootView();
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh asks for the first page by user id, while load-more passes the
				// next-page URL the view reports.
				doOrderTask(false, userId, curent, true);
			}

			@Override
			public void onLoadMore(String url) {
				doOrderTask(true, url, curent, true);
			}
		});
		orderLv = (MyLoadMoreListView) findViewById(R.id.fr_order_lv);
		orderLv.setOnScrollListener(BitmapLoadUtil.getPauseOnScrollListener(orderLv));
		hasnoPayBtn = (Button) findViewById(R.id.fr_order_hasnopay_btn);
		hasPayBtn = (Button) findViewById(R.id.fr_order_haspay_btn);
		unPayAdapter = new OrderAdapter(act);
		payedAdapter = new OrderAdapter(act);
		// The unpaid adapter is attached first, matching the select(0, false) call in
		// loadDataAfterView.
		orderLv.setAdapter(unPayAdapter);
		hasnoPayBtn.setOnClickListener(this);
		hasPayBtn.setOnClickListener(this);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		// 0 is UNPAY. With curent still -1 the tab-change check in select passes.
		select(0, false);
	}

	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.fr_order_hasnopay_btn) { // 未付款
			select(UNPAY, true);
		} else if (i == R.id.fr_order_haspay_btn) { // 已付款
			select(PAY, true);
		}
	}

	/**
	 * Acts only when the tab actually changes, so tapping the tab that is already selected does
	 * nothing. With isRefresh only view.openView() is called; otherwise the first unpaid page is
	 * loaded, or restored from resultUnpayBean if it is already cached.
	 */
	private void select(int isPpay, boolean isRefresh) {
		if (curent != isPpay) {
			if (isPpay == UNPAY) { // 未付款
				hasnoPayBtn.setTextColor(act.getResources().getColor(R.color.red));
				hasPayBtn.setTextColor(act.getResources().getColor(R.color.gray_thin));
				orderLv.setAdapter(unPayAdapter);
			} else {
				hasnoPayBtn.setTextColor(act.getResources().getColor(R.color.gray_thin));
				hasPayBtn.setTextColor(act.getResources().getColor(R.color.red));
				orderLv.setAdapter(payedAdapter);
			}
			curent = isPpay;
			view.onLoadMoreComplete("");
			if (isRefresh) {
				view.openView();
			} else {
				if (resultUnpayBean == null) {
					doOrderTask(false, userId, curent, true);
					isAutoFlush = true;
				} else {
					// The cached rows always go to unPayAdapter, since this path is reached only
					// from loadDataAfterView with UNPAY.
					unPayAdapter.setData(resultUnpayBean);
				}
			}
		}
	}

	/**
	 * -1 means no tab is selected yet. onDestroyView resets it, so a recreated view passes the
	 * check in select again.
	 */
	private int curent = -1;

	public void clearOldData() {
		resultUnpayBean = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			autoFlush();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		autoFlush();
	}

	private void autoFlush() {
		// All three conditions are needed. The orderLv check ignores a call that comes before
		// initRootView has built the views, and isAutoFlush then stays set for a later call.
		if (isVisibleToUser && isAutoFlush && orderLv != null) {
			doOrderTask(false, userId, curent, true);
			view.openView();
			isAutoFlush = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		curent = -1;
		cancelDeleteTask();
		cancelOrderTask();
	}

	public void cancelOrderTask() {
		if (loadOrderTask != null) {
			loadOrderTask.cancel(true);
		}
		loadOrderTask = null;
	}

	/**
	 * Cancels any running load first, so only the newest request updates the list. isLoadMore
	 * selects a page fetch by URL; otherwise userIdOrUrl is the user id and pay picks the tab.
	 */
	public void doOrderTask(final boolean isLoadMore, final String userIdOrUrl, final int pay,
			final boolean isRefresh) {
		cancelOrderTask();
		loadOrderTask = new AsyncTask<Void, Void, OrderBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected OrderBean doInBackground(Void... params) {
				return isLoadMore ? dataManager.getMoreOrderBean(userIdOrUrl) : dataManager.getOrderBean(userIdOrUrl,
						pay, isRefresh);
			}

			@Override
			protected void onPostExecute(OrderBean result) {
				super.onPostExecute(result);
				// Runs even for a cancelled task, so the refresh indicator always stops.
				view.onRefreshComplete();
				if (!isCancelled()) {
					if (result != null && result.status == 1) {
						// The adapter is chosen by curent when the load completes, not by the pay
						// argument given to the task.
						if (curent == UNPAY) {
							if (isLoadMore) {
								// Appending assumes resultUnpayBean was set by an earlier first
								// page of the unpaid tab.
								resultUnpayBean.addAll(result.obLists);
								unPayAdapter.appendData(result.obLists);
							} else {
								resultUnpayBean = result.obLists;
								unPayAdapter.setData(result.obLists);
							}
						} else {
							if (isLoadMore) {
								payedAdapter.appendData(result.obLists);
							} else {
								payedAdapter.setData(result.obLists);
							}
						}
					}
					// A null result clears the next-page URL, which stops load-more; a result
					// whose status is not 1 still passes on its nexturl.
					String s = result == null ? null : result.nexturl;
					view.onLoadMoreComplete(s);
					// Only the onActivityResult load uses isRefresh false and isLoadMore false.
					// After it, the fragment reloads once more if it is visible, this time as a
					// refresh with the view opened.
					if (!isRefresh && !isLoadMore) {
						isAutoFlush = true;
						autoFlush();
					}
				}
			}
		};
		loadOrderTask.execute();
	}

	private void cancelDeleteTask() {
		if (deleteOrderTask != null) {
			deleteOrderTask.cancel(true);
			deleteOrderTask = null;
		}
	}

	/**
	 * The second argument is the row's bean, not an index; it is what gets removed from the list
	 * on success.
	 */
	public void deleteOrder(final String orderId, final OrderSubBean position) {
		cancelDeleteTask();
		deleteOrderTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				// The order id is DES-encrypted before it is sent; the user id is sent as stored.
				return dataManager.deleteOrder(userId, DES.encryptDES(orderId));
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
				// A null result shows no message; the progress indicator has already been hidden.
				if (!isCancelled()) {
					if (result != null) {
						if (result.status == 1) {
							// The row is removed from the unpaid adapter, because the delete
							// button shows only on rows whose status is 0.
							unPayAdapter.deleteItem(position);
							Toast.makeText(act, getString(R.string.delete_success), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(act, result.error, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		};
		deleteOrderTask.execute();
	}

	private class OrderAdapter extends RootAdapter<OrderSubBean> {

		public OrderAdapter(Context context) {
			super(context);
		}

		public void deleteItem(OrderSubBean bean) {
			getData().remove(bean);
			notifyDataSetChanged();

		}

		@Override
		public int getItemViewType(int position) {
			// An orderType of 1 maps to view type 0, the item_order layout with a cover image; any
			// other value maps to view type 1, the item_order_dingyue layout with content text.
			// getViewTypeCount must stay 2 to match.
			return ((OrderSubBean) getItem(position)).getOrderType() == 1 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// Only the holder for this row's type is assigned; the other stays null, and every
			// switch below branches on the same type.
			HolderView danbenHolder = null;
			HolderView dingyueHolder = null;
			if (convertView == null) {
				switch (type) {
				case 0:
					danbenHolder = new HolderView();
					convertView = inflater.inflate(R.layout.item_order, null);
					// danben
					danbenHolder.orderNoTv = (TextView) convertView.findViewById(R.id.item_order_num_tv);
					danbenHolder.orderTimeTv = (TextView) convertView.findViewById(R.id.item_order_time_tv);
					danbenHolder.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
					danbenHolder.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
					danbenHolder.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
					danbenHolder.deleteJuesuanLl = (LinearLayout) convertView.findViewById(R.id.item_delete_juesuan_ll);
					danbenHolder.deleteBtn = (Button) convertView.findViewById(R.id.item_delete_btn);
					danbenHolder.payBtn = (Button) convertView.findViewById(R.id.item_jiesuan_btn);
					danbenHolder.dividerLine = convertView.findViewById(R.id.item_line_v);
					convertView.setTag(danbenHolder);
					break;
				case 1:
					dingyueHolder = new HolderView();
					convertView = inflater.inflate(R.layout.item_order_dingyue, null);
					// dingyue
					dingyueHolder.orderNoTv = (TextView) convertView.findViewById(R.id.item_order_num_tv);
					dingyueHolder.orderTimeTv = (TextView) convertView.findViewById(R.id.item_order_time_tv);
					dingyueHolder.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
					dingyueHolder.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
					dingyueHolder.orderContentTv = (TextView) convertView.findViewById(R.id.item_ordercontent_tv);
					dingyueHolder.deleteJuesuanLl = (LinearLayout) convertView.findViewById(R.id.item_delete_juesuan_ll);
					dingyueHolder.deleteBtn = (Button) convertView.findViewById(R.id.item_delete_btn);
					dingyueHolder.payBtn = (Button) convertView.findViewById(R.id.item_jiesuan_btn);
					dingyueHolder.dividerLine = convertView.findViewById(R.id.item_line_v);
					convertView.setTag(dingyueHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
					danbenHolder = (HolderView) convertView.getTag();
					break;
				case 1:
					dingyueHolder = (HolderView) convertView.getTag();
					break;
				default:
					break;
				}
			}
			OrderSubBean item = (OrderSubBean) getItem(position);
			ArrayList<InfoEntrySubBean> orderDtLs = item.getmOrderDtLs();
			switch (type) {
			case 0:
				danbenHolder.orderNoTv.setText(item.getId());
				danbenHolder.orderTimeTv.setText(subString(item.getDate()));
				danbenHolder.priceTv.setText("￥" + item.getPrice());
				// The first detail entry supplies the title and cover. If there are no entries,
				// these views are not updated.
				if (orderDtLs != null && orderDtLs.size() > 0) {
					InfoEntrySubBean bean = orderDtLs.get(0);
					BitmapLoadUtil.display(danbenHolder.picIv, bean.thumbnail_small);
					danbenHolder.titleTv.setText(bean.title);
					// The image listener is set only when a detail entry exists, which
					// ItemOclick's get(0) relies on.
					danbenHolder.picIv.setOnClickListener(new 	ItemOclick(item));
				}
				// Status 0 shows the delete and pay buttons. INVISIBLE hides them but keeps their
				// space, so row height stays the same.
				if (item.getStatus() == 0) {
					danbenHolder.deleteJuesuanLl.setVisibility(View.VISIBLE);
					danbenHolder.deleteBtn.setOnClickListener(new ItemOclick(item));
					danbenHolder.payBtn.setOnClickListener(new ItemOclick(item));
				}else{
					danbenHolder.deleteJuesuanLl.setVisibility(View.INVISIBLE);
				}
				// The divider is hidden under the last row; with 5 rows that is position 4.
				if (position>=getCount()-1) {
					danbenHolder.dividerLine.setVisibility(View.GONE);
				}else {
					danbenHolder.dividerLine.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				dingyueHolder.orderNoTv.setText(item.getId());
				dingyueHolder.orderTimeTv.setText(subString(item.getDate()));
				dingyueHolder.priceTv.setText("￥" + item.getPrice());
				if (orderDtLs != null && orderDtLs.size() > 0) {
					InfoEntrySubBean bean = orderDtLs.get(0);
					dingyueHolder.titleTv.setText(bean.title);
					dingyueHolder.orderContentTv.setText(bean.orderContent);
				}
				if (item.getStatus() == 0) {
					dingyueHolder.deleteJuesuanLl.setVisibility(View.VISIBLE);
					dingyueHolder.deleteBtn.setOnClickListener(new ItemOclick(item));
					dingyueHolder.payBtn.setOnClickListener(new ItemOclick(item));
				}else{
					dingyueHolder.deleteJuesuanLl.setVisibility(View.INVISIBLE);
				}
				if (position>=getCount()-1) {
					dingyueHolder.dividerLine.setVisibility(View.GONE);
				}else {
					dingyueHolder.dividerLine.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Keeps at most the first 10 characters: a 16-character string is cut to 10, while
		 * shorter, empty or null text is returned unchanged.
		 */
		private String subString(String text) {
			if (!TextUtils.isEmpty(text)) {
				text = text.substring(0, Math.min(text.length(), 10));
			}
			return text;
		}

		/**
		 * One listener per bound view; onClick decides what to do from the clicked view's id.
		 */
		class ItemOclick implements View.OnClickListener {
			OrderSubBean bean;

			public ItemOclick(OrderSubBean position) {
				bean = position;
			}

			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.item_iv) {
					InfoEntrySubBean subBean = bean.getmOrderDtLs().get(0);
					// An issueType of "mag" opens the magazine by magazineId; any other value
					// opens the book by bookId.
					if (subBean.issueType.equals("mag")) {
						showMagDetial(subBean.magazineId);
					} else {
						showBookDetail(subBean.bookId);
					}
				} else if (i == R.id.item_delete_btn) {
					deleteOrder(bean.getId(), bean);
				} else if (i == R.id.item_jiesuan_btn) {
					// BuyActivity is started with REQUESTCODE so that a result of 10001 triggers a
					// reload in onActivityResult.
					String jsonData = JsonHandler.getBuyJsonData(act, bean.getId(), null, null, 0);
					Intent intent = new Intent(act, BuyActivity.class);
					intent.putExtra("jsonData", jsonData);
					startActivityForResult(intent, REQUESTCODE);
				}
			}

		}

	}

	public abstract void showMagDetial(String magId);

	public abstract void showBookDetail(String bookId);

	/**
	 * Shared by both row layouts: picIv is filled only for view type 0, and orderContentTv only
	 * for view type 1.
	 */
	static class HolderView {
		TextView orderNoTv;
		TextView orderTimeTv;
		TextView titleTv;
		TextView priceTv;
		ImageView picIv;
		LinearLayout deleteJuesuanLl;
		Button deleteBtn;
		Button payBtn;
		TextView orderContentTv;
		View dividerLine;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a completed purchase, reloads the first unpaid page with isRefresh false.
		if (requestCode == REQUESTCODE && resultCode == 10001) {
			doOrderTask(false, userId, 0, false);
		}
	}
}
