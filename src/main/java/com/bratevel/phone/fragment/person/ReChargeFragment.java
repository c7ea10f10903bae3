/*
 * Runs a recharge screen with two panels, top-up by amount and activation by serial number and
 * password, switched by two tab buttons, above a pull-to-refresh list of past recharges. A top-up
 * builds JSON through JsonHandler and hands it to BuyActivity; activation runs jihuoVip on an
 * AsyncTask and, on status 1, clears the fields and calls the abstract regetPersonInfo. History
 * loads its first page by user id after the views exist; pull-down reloads it and load-more
 * follows the next url the previous page returned. A "recharge_action" broadcast only marks the
 * list stale; it refreshes the next time the fragment is visible. onDestroyView cancels both
 * tasks, but the receiver is released only by the public unRegisterBrocast.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.common.handler.JsonHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.BuyActivity;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.RechargeBean;
import com.bratevel.phone.bean.RechargeBeanSubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BroadcastUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.phone.view.MyXListView;
import com.bratevel.pull.view.PullToRefreshView;
import com.bratevel.util_library.ToolConstant;

public abstract class ReChargeFragment extends BaseFragment implements View.OnClickListener {
	private Button rechargeBtn;
	private Button jihuoBtn;
	private LinearLayout rechargeLl;
	private LinearLayout jihuoLl;

	private EditText rechargeEt;
	private Button rechargeEnsureBtn;
	private Button fityBtn;
	private Button oneHundredBtn;
	private Button twoHundredBtn;
	private Button fiveHundredBtn;

	/**
	 * Which panel is shown: -1 none, 0 top-up, 1 activation; reset to -1 in onDestroyView so the
	 * first tap on a new view applies its panel.
	 */
	private int currentShow = -1;
	private EditText xuliehaoEt;
	private EditText pawEt;
	private Button jihuoEnsureBtn;

	/**
	 * Set by the broadcast and cleared by autoRefresh once a refresh has been started.
	 */
	private boolean isAutoRefresh;
	/**
	 * Mirrors the last value given to setUserVisibleHint.
	 */
	private boolean isVisibleToUser;

	private HistoryRAdapter adapter;
	private AsyncTask<Void, Void, RechargeBean> historyRechargeTask;

	private LoadDataManager dataManager;
	private String userId;
	private AsyncTask<Void, Void, InfoEntryBean> jihuoTask;

	private BroadcastUtil broadcastUtil;

	private PullToRefreshView view;

	private MyXListView rechargeLv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_recharge, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		dataManager = LoadDataManager.getInstance(act);
		// Read once here; every pull-down refresh reuses this value, while doJihuoTask reads the
		// id from preferences again.
		userId = PreferencesUtil.getUserId(act);
		registerBroadcast();
	}

	private void registerBroadcast() {
		broadcastUtil = new BroadcastUtil(getActivity()) {
			@Override
			public void updateData(Intent intent) {
				super.updateData(intent);
				// Only flags the list as stale; the reload waits for autoRefresh.
				isAutoRefresh = true;
			}
		};
		broadcastUtil.registerBroadcast("recharge_action");
	}

	public void unRegisterBrocast() {
		if (broadcastUtil != null) {
			broadcastUtil.unRegisterBroadcast();
		}
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		rechargeBtn = (Button) findViewById(R.id.fr_recharge_btn);
		jihuoBtn = (Button) findViewById(R.id.fr_jihuo_btn);
		rechargeLl = (LinearLayout) findViewById(R.id.fr_recharge_layout);
		jihuoLl = (LinearLayout) findViewById(R.id.fr_jihuo_layout);

		rechargeEt = (EditText) findViewById(R.id.fr_rechare_et);
		rechargeEnsureBtn = (Button) findViewById(R.id.fr_recharge_ensure_btn);
		fityBtn = (Button) findViewById(R.id.fr_recharge_fifty_btn);
		oneHundredBtn = (Button) findViewById(R.id.fr_recharge_one_hundred_btn);
		twoHundredBtn = (Button) findViewById(R.id.fr_recharge_two_hundred_btn);
		fiveHundredBtn = (Button) findViewById(R.id.fr_recharge_five_hundred_btn);

		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down reloads from the first page, keyed by the user id.
				loadHistoryRechargeTask(false, userId);
			}

			@Override
			public void onLoadMore(String nextUrl) {
				// Load-more passes the url it is given; after each page, onLoadMoreComplete gets
				// that page's next url, or null when there was no result.
				loadHistoryRechargeTask(true, nextUrl);
			}
		});
		// Starts with an empty next url before any page is loaded.
		view.onLoadMoreComplete("");
		rechargeLv = (MyXListView) findViewById(R.id.recharge_history_lv);
		adapter = new HistoryRAdapter(act);
		rechargeLv.setAdapter(adapter);

		xuliehaoEt = (EditText) findViewById(R.id.fr_jihuo_culiehao_et);
		xuliehaoEt.setFocusable(true);
		pawEt = (EditText) findViewById(R.id.fr_jihuo_psw_et);
		jihuoEnsureBtn = (Button) findViewById(R.id.fr_jihuo_ensur_btn);

		rechargeBtn.setOnClickListener(this);
		jihuoBtn.setOnClickListener(this);
		rechargeEnsureBtn.setOnClickListener(this);
		fityBtn.setOnClickListener(this);
		oneHundredBtn.setOnClickListener(this);
		twoHundredBtn.setOnClickListener(this);
		fiveHundredBtn.setOnClickListener(this);

		jihuoEnsureBtn.setOnClickListener(this);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		loadHistoryRechargeTask(false, userId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fr_recharge_btn) {
			showRechargeView();
		} else if (id == R.id.fr_jihuo_btn) {
			showJiHuoView();
		} else if (id == R.id.fr_recharge_ensure_btn) {
			recharge();
		} else if (id == R.id.fr_jihuo_ensur_btn) {
			jihuo();
		} else if (id == R.id.fr_recharge_fifty_btn || id == R.id.fr_recharge_one_hundred_btn
				|| id == R.id.fr_recharge_two_hundred_btn || id == R.id.fr_recharge_five_hundred_btn) {
			// Preset buttons copy their label into the amount field, so labels must be plain
			// digits for the parseInt in recharge.
			rechargeEt.setText(((Button) v).getText());
		}
	}

	private void showJiHuoView() {
		// Repeated taps on the active tab do nothing; focus and the soft keyboard are set only
		// when switching to activation.
		if (currentShow != 1) {
			currentShow = 1;
			rechargeLl.setVisibility(View.INVISIBLE);
			jihuoLl.setVisibility(View.VISIBLE);
			rechargeBtn.setTextColor(getResources().getColor(R.color.gray_thin));
			jihuoBtn.setTextColor(getResources().getColor(R.color.red));
			xuliehaoEt.setFocusable(true);
			ToolConstant.showInputSoft(act);
		}
	}

	private void showRechargeView() {
		if (currentShow != 0) {
			currentShow = 0;
			rechargeLl.setVisibility(View.VISIBLE);
			jihuoLl.setVisibility(View.INVISIBLE);
			rechargeBtn.setTextColor(getResources().getColor(R.color.red));
			jihuoBtn.setTextColor(getResources().getColor(R.color.gray_thin));
		}
	}

	/**
	 * Validates on the UI thread; the task reads both fields again when it runs.
	 */
	private void jihuo() {
		String xuliehao = xuliehaoEt.getText().toString();
		String psw = pawEt.getText().toString();
		if (TextUtils.isEmpty(xuliehao)) {
			ToastUtil.show(act, R.string.please_enter_xuliehao);
		} else if (TextUtils.isEmpty(psw)) {
			ToastUtil.show(act, R.string.please_enter_psw);
		} else {
			doJihuoTask();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentShow = -1;
		cancelJihuoTask();
		cancelLoadRbTask();
	}

	private void cancelJihuoTask() {
		if (jihuoTask != null) {
			jihuoTask.cancel(true);
			jihuoTask = null;
		}
	}

	private void doJihuoTask() {
		cancelJihuoTask();
		jihuoTask = new AsyncTask<Void, Void, InfoEntryBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// onPostExecute isn't called for a cancelled task, so the progress is hidden here
				// as well.
				hideLoadProgress();
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				String xuliehao = xuliehaoEt.getText().toString();
				String psw = pawEt.getText().toString();
				String userId = PreferencesUtil.getUserId(act);
				return dataManager.jihuoVip(userId, xuliehao, psw);
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				// A null result shows nothing; any status other than 1 shows the server's error
				// text.
				if (!isCancelled()) {
					if (result != null) {
						if (result.status == 1) {
							ToastUtil.show(act, R.string.jihuo_success);
							xuliehaoEt.setText("");
							pawEt.setText("");
							regetPersonInfo();
						} else {
							ToastUtil.show(act, result.error);
						}
					}
				}
			}
		};
		jihuoTask.execute();
	}

	private void recharge() {
		// Appending "" turns the Editable into a String; it must parse as an int, e.g. "100" gives
		// 100 and goes to payment, while "0" gets the must-be-above-zero toast.
		String price = rechargeEt.getText() + "";
		if (TextUtils.isEmpty(price)) {
			Toast.makeText(act, R.string.please_enter_your_price, Toast.LENGTH_LONG).show();
		} else {
			int priceInt = Integer.parseInt(price);
			if (priceInt <= 0) {
				Toast.makeText(act, R.string.recharge_must_biger_0, Toast.LENGTH_LONG).show();
			} else {
				// 获取到jsonData转交给BuyActivity完成支付
				String jsonData = JsonHandler.getRechargeJsonData(act, price);
				Intent intent = new Intent(act, BuyActivity.class);
				intent.putExtra("jsonData", jsonData);
				// Tells BuyActivity this purchase is a recharge.
				intent.putExtra("who", "recharge");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			autoRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// Each visibility change retries the deferred refresh.
		autoRefresh();
	}

	private void autoRefresh() {
		// Refreshes only when visible and stale; while rechargeLv is still null the flag stays
		// set. E.g. a broadcast arrives on another tab: the flag is true, and on becoming visible
		// openView is called and the flag cleared.
		if (isVisibleToUser && isAutoRefresh) {
			if (rechargeLv != null) {
				view.openView();
				isAutoRefresh = false;
			}
		}
	}

	public abstract void regetPersonInfo();

	private class HolderView {
		TextView priceTv;
		TextView datetimeTv;
		TextView statusTv;
	}

	private class HistoryRAdapter extends RootAdapter<RechargeBeanSubBean> {
		public HistoryRAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = ReChargeFragment.this.inflater.inflate(R.layout.item_recharge_history, null);
				holderView.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
				holderView.datetimeTv = (TextView) convertView.findViewById(R.id.item_datetime_tv);
				holderView.statusTv = (TextView) convertView.findViewById(R.id.item_status_tv);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			RechargeBeanSubBean item = (RechargeBeanSubBean) getItem(position);
			// Rows whose status is the literal "成功" are black; all others are gray.
			if (item.status.equals("成功")) {
				holderView.priceTv.setTextColor(getResources().getColor(R.color.black));
				holderView.datetimeTv.setTextColor(getResources().getColor(R.color.black));
				holderView.statusTv.setTextColor(getResources().getColor(R.color.black));
			} else {
				holderView.priceTv.setTextColor(getResources().getColor(R.color.gray));
				holderView.datetimeTv.setTextColor(getResources().getColor(R.color.gray));
				holderView.statusTv.setTextColor(getResources().getColor(R.color.gray));
			}
			// Amount shown with the 元 unit.
			holderView.priceTv.setText(item.sum + "元");
			holderView.datetimeTv.setText(item.date);
			holderView.statusTv.setText(item.status);
			return convertView;
		}
	}

	// 获取支付记录数据的-----------------------------split

	private void cancelLoadRbTask() {
		if (historyRechargeTask != null) {
			historyRechargeTask.cancel(true);
			historyRechargeTask = null;
		}
	}

	private void loadHistoryRechargeTask(final boolean isLoadMore, final String userIdOrUrl) {

		cancelLoadRbTask();
		historyRechargeTask = new AsyncTask<Void, Void, RechargeBean>() {
			@Override
			protected RechargeBean doInBackground(Void... params) {
				// Load-more fetches by the next url; refresh fetches the first page by user id.
				return isLoadMore ? dataManager.getMoreRechargeBean(userIdOrUrl) : dataManager.getRechargeBean(userIdOrUrl);
			}

			@Override
			protected void onPostExecute(RechargeBean result) {
				super.onPostExecute(result);
				// Stops the refresh indicator for every finished load, failures included.
				view.onRefreshComplete();
				if (!isCancelled()) {
					// A failed load or a status other than 1 leaves the list as it is; load-more
					// appends, refresh replaces.
					if (result != null && result.status == 1) {
						if (isLoadMore) {
							adapter.appendData(result.rbLists);
						} else {
							adapter.setData(result.rbLists);
						}
					}
					// Passes the next url on even when status isn't 1, and null when the result is
					// missing.
					String s = result == null ? null : result.nexturl;
					view.onLoadMoreComplete(s);
				}
			}
		};
		historyRechargeTask.execute();
	}
}
