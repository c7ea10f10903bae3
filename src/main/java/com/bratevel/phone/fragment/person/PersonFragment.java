/*
 * Builds the person-center screen: a greeting with the stored username, a tab strip over a
 * ViewPager holding one store page, and a receiver on the "person_action" broadcast. A
 * "pay_success" tag starts a background fetch of the user through LoadDataManager, which saves the
 * user to preferences when its status is 1; any other tag goes to notifiveShow, which re-runs
 * initData and tells the current tab's page it is shown again. Subclasses supply navigation
 * through the abstract methods, and Store forwards its detail callbacks to its host. Registration
 * made in initDataBeforeView is undone, and the pending fetch cancelled, in onDestroyView.
 */
package com.bratevel.phone.fragment.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.UserBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BroadcastUtil;
import com.bratevel.phone.util.Log;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public abstract class PersonFragment extends BaseFragment implements View.OnClickListener {
	private TextView titleLeftTv;
	private ImageView titleSetting;
	// title

	private TextView nameTv;
	private TextView balanceTv;
	private TextView validityTv;
	// info

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Position of the tab last selected on the strip; notifiveShow uses it to index frs, so it
	 * must stay within frs (it starts at 0, the only page).
	 */
	private int lastIndex = 0;
	private List<String> titles = new ArrayList<String>();
	/**
	 * Pages in tab order; the adapter reads this list directly, so index i here must match index i
	 * in titles.
	 */
	private ArrayList<Fragment> frs = new ArrayList<Fragment>();
	private MyPagerAdapter adapter;
	// viewpager

	private LoadDataManager dataManager;
	private UserBean userBean;
	private BroadcastUtil broadcastUtil;
	private AsyncTask<Void, Void, Void> getUserInfoTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_person, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		dataManager = LoadDataManager.getInstance(act);
		registerBroadcast();
	}

	private void registerBroadcast() {
		broadcastUtil = new BroadcastUtil(getActivity()) {
			@Override
			public void updateData(Intent intent) {
				super.updateData(intent);
				// String.valueOf turns a missing "tag" extra into "null", so equals never throws;
				// every tag other than "pay_success", including none, falls to notifiveShow.
				if (new StringBuilder(String.valueOf(intent.getStringExtra("tag"))).toString().equals("pay_success")) {
					// The user is loaded from preferences only on the first payment broadcast;
					// later payments reuse this cached copy, since the fetched bean is saved to
					// preferences but never assigned here.
					if (userBean == null) {
						userBean = PreferencesUtil.getUserBean(act);
					}
					getUserInfo(userBean.id, userBean.username);
				} else {
					notifiveShow();
				}
			}
		};
		broadcastUtil.registerBroadcast("person_action");
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		titleLeftTv = (TextView) findViewById(R.id.fr_personcenter_title_left_tv);
		titleLeftTv.setOnClickListener(this);
		titleSetting = (ImageView) findViewById(R.id.fr_personcenter_setting_iv);
		titleSetting.setOnClickListener(this);

		nameTv = (TextView) findViewById(R.id.fr_person_name_tv);
		// The greeting is set once, here, and isn't rewritten when a later fetch saves a new user.
		nameTv.setText(new StringBuilder(String.valueOf(PreferencesUtil.getUserInfo(act).username)).append(" 欢迎您！").toString());
		balanceTv = (TextView) findViewById(R.id.fr_person_balance_tv);
		validityTv = (TextView) findViewById(R.id.fr_person_validity_tv);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.fr_personcenter_tabs);
		viewPager = (ViewPager) findViewById(R.id.fr_personcenter_vp);
		// getCount uses the size of this array, so it must have no more entries than frs has
		// pages, or getItem would index past the end.
		titles = Arrays.asList(getResources().getStringArray(R.array.personcenter_item_title));
		getFragments();

		adapter = new MyPagerAdapter(titles, frs);
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setPageSelected(new PagerSlidingTabStrip.PageSelected() {
			@Override
			public void onPageSelected(int position) {
				lastIndex = position;
			}
		});
	}

	private void getFragments() {
		Store storeFragment = new Store();
		// Store calls through host in its callbacks, so host is set before the page reaches the
		// adapter.
		storeFragment.host = this;

		frs.add(storeFragment);
	}

	/**
	 * Returns the prebuilt instances from the list rather than creating pages, and uses the child
	 * fragment manager so the pages are nested in this fragment.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		private List<String> nameList;
		private List<Fragment> fragmentList;

		public MyPagerAdapter(List<String> nameList, List<Fragment> fragmentList) {
			super(getChildFragmentManager());
			this.nameList = nameList;
			this.fragmentList = fragmentList;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return nameList.get(position);
		}

		@Override
		public int getCount() {
			return nameList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fr_personcenter_title_left_tv) {
			// The left title view logs out: the stored user is cleared before the subclass shows
			// the login screen.
			PreferencesUtil.clearUserBean(act);
			showLoginFragment();
		} else if (id == R.id.fr_personcenter_setting_iv) {
			showSettingFragment();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	public abstract void showLoginFragment();

	public abstract void showSettingFragment();

	public abstract void outShowMagDetial(String magazineId);

	public abstract void outShowBookDetail(String bookId);

	public abstract void outShowOverdueFragment(String bookId, String userName);

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment again re-runs initData, the same hook onResume and a finished user
		// fetch call.
		if (!hidden) {
			initData();
		}
	}

	/** 外部通过此方法通知我更新数据 */
	public void notifiveShow() {
		// The broadcast can arrive while the fragment is detached; only when added is the data
		// reloaded and the current page sent onHiddenChanged(false) so it refreshes as if just
		// shown.
		if (isAdded()) {
			initData();
			Fragment f = frs.get(lastIndex);
			if (f != null && f.isAdded()) {
				f.onHiddenChanged(false);
			}
		}
	}

	private void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void cancelUserInfoTask() {
		if (getUserInfoTask != null) {
			getUserInfoTask.cancel(true);
			getUserInfoTask = null;
		}
	}

	private void getUserInfo(final String userId, final String userName) {
		// Cancelling first keeps one fetch at a time; a second payment broadcast supersedes the
		// first.
		cancelUserInfoTask();
		getUserInfoTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread. It stores the fetched user and clears the need-login
				// flag before onPostExecute refreshes. A failed or cancelled fetch keeps the
				// stored user.
				UserBean bean = dataManager.getUserBeanByUserId(userId, userName);
				if (bean != null && bean.status == 1 && !isCancelled()) {
					PreferencesUtil.saveUserBean(act, bean);
					PreferencesUtil.setNeedLogin(act, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// AsyncTask calls onCancelled instead of this for a cancelled task, so initData
				// runs only after fetches that finished.
				initData();
			}
		};
		getUserInfoTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters both this receiver and the store page's, and cancels the fetch so no result
		// is handled after the views are gone.
		unRegisterBrocast();
		cancelUserInfoTask();
	}

	private void unRegisterBrocast() {
		if (broadcastUtil != null) {
			broadcastUtil.unRegisterBroadcast();
		}
		Log.debug("------->unregister brocaster:::::::::::");
		((StoreFragment) frs.get(0)).unRegisterBrocast();
	}

	// 子页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在页
	public static class Store extends StoreFragment {
		/**
		 * Back-reference set in getFragments; both overrides forward to it.
		 */
		PersonFragment host;
			@Override
			public void showMagDetail(String magazineId) {
				host.outShowMagDetial(magazineId);
			}

			@Override
			public void showBookDetail(String bookId) {
				host.outShowBookDetail(bookId);
			}
	};
}
