/*
 * Builds the bookstore home: a tab strip over a ViewPager whose titles come from a string array
 * and whose pages are three child fragments created once by getFragments. The first two pages hand
 * their navigation requests back to the abstract out methods through their host field, and the
 * search icon opens a SearchUtil popup whose chosen keyword goes to outShowSearchFragment.
 * Subclasses decide how each request is shown.
 */
package com.bratevel.phone.fragment.bookstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.util.SearchUtil;
import com.bratevel.phone.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书城首页
 * 
 */
public abstract class StoreHomeFragement extends BaseFragment {

	private PagerSlidingTabStrip tabs;
	private ImageView searchIv;
	private ViewPager pager;

	private MyPagerAdapter adapter;

	private SearchUtil searchUtil;
	private List<String> catalogList;
	private ArrayList<Fragment> fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_storehome, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		// SearchUtil is built with type 1 and its doSearch hook overridden, so a keyword picked in
		// the popup goes out through outShowSearchFragment.
		searchUtil = new SearchUtil(act, 1) {
			@Override
			protected void doSearch(String content) {
				outShowSearchFragment(content);
			}
		};
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.fr_storehome_tabs);
		searchIv = (ImageView) rootView.findViewById(R.id.fr_storehome_search_iv);
		pager = (ViewPager) rootView.findViewById(R.id.fr_storehome_vp);
		findViewById(R.id.title_left_iv).setOnClickListener(clickListener);
		searchIv.setOnClickListener(clickListener);
	}
	
	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		// The titles fix the page count, and getItem indexes the three-fragment list by the same
		// position, so the array can hold at most three titles.
		catalogList = Arrays.asList(getResources().getStringArray(R.array.bookstore_item_title));
		// Pages live inside this fragment, so the child fragment manager owns them; the adapter
		// reports zero pages until setData gives it titles.
		adapter = new MyPagerAdapter(getChildFragmentManager(),getFragments());
		adapter.setData(catalogList);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
	}

	/**
	 * Page count and titles come from nameList and pages from fragmentList, paired by position.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragmentList;
		private List<String> nameList;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.nameList = new ArrayList<String>();
		}

		public void setData(List<String> data) {
			nameList = data;
			notifyDataSetChanged();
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
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the first two pages are told about visibility changes; getFragments returns the
		// cached list, or builds it if the pager has not done so yet.
		getFragments().get(0).onHiddenChanged(hidden);
		getFragments().get(1).onHiddenChanged(hidden);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Pages are built once and cached; host is set right after each construction because the pages
	 * call it from their callbacks. The third page gets no host.
	 */
	private List<Fragment> getFragments() {
		if (fragments != null) {
			return fragments;
		}
		fragments = new ArrayList<Fragment>();
		Recommand fragement0 = new Recommand();
		fragement0.host = this;
		Category fragement1 = new Category();
		fragement1.host = this;
		ArticleFragement fragement2 = new ArticleFragement();
		
		fragments.add(fragement0);
		fragments.add(fragement1);
		fragments.add(fragement2);
		return fragments;
	}

	public abstract void outShowSearchFragment(String content);

	public abstract void outShowMoreFragment(String name, String moreUrl,
			String issueType);

	public abstract void outShowDetailFragment(String issueType, String id);

	public abstract void outOpenAppBrowser(String adUrl);

	public abstract void outShowCategorySubFragment(String title,
			String type, String categoryId);
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fr_storehome_search_iv:
				searchUtil.showSearchPw();
				break;
			case R.id.title_left_iv:
				// The left title icon closes the whole activity, not just this fragment.
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	// 子页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在页
	public static class Recommand extends RecommandFragement {
		/**
		 * Set by getFragments; each callback below calls through it.
		 */
		StoreHomeFragement host;
			@Override
			public void showMoreFragment(String name, String moreUrl,
					String issueType) {
				host.outShowMoreFragment(name, moreUrl, issueType);
			}

			@Override
			public void showDetailFragment(String issueType, String id) {
				host.outShowDetailFragment(issueType, id);
			}

			@Override
			public void openAppBrowser(String adUrl) {
				host.outOpenAppBrowser(adUrl);
			}
	};

	public static class Category extends CategoryFragement {
		StoreHomeFragement host;
			@Override
			public void showCategorySubFragment(String title, String type,
					String categoryId) {
				host.outShowCategorySubFragment(title, type, categoryId);
			}
	};
}
