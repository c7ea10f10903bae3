/*
 * Template for fragments. onCreateView stores the activity and inflater, then calls
 * initDataBeforeView, initRootView and loadDataAfterView in that order, and marks hasInit between
 * the last two. Subclasses must assign rootView in initRootView. A loading popup is created on
 * first use and is hidden whenever the fragment is hidden.
 */
package com.bratevel.phone.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.PopupWindowUtilt;

/**
 * Fragment基类
 * 
 */
public class BaseFragment extends Fragment {
	/** Activity对象 */
	protected Activity act;
	protected View rootView;
	protected LayoutInflater inflater;
	private PopupWindowUtilt ppWindow;
	protected boolean hasInit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden && ppWindow != null) {
			ppWindow.hideLoadingPw();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();

		this.inflater = inflater;
		initDataBeforeView();
		initRootView();
		// hasInit turns true before loadDataAfterView runs, so code called from there already sees
		// the fragment as initialised.
		hasInit = true;
		loadDataAfterView();
		// rootView is used without a check here, so it throws if initRootView did not assign it.
		// Making it clickable makes it consume touches, so they do not reach fragments stacked
		// underneath in the same container.
		rootView.setBackgroundColor(getResources().getColor(R.color.background));
		rootView.setClickable(true);
		return rootView;
	}

	/**
	 * Searches only rootView, so it works only after initRootView has run.
	 */
	protected View findViewById(int viewId) {
		return rootView.findViewById(viewId);
	}

	/**
	 * createView前的初始化,此时还未初始化rootView
	 * 
	 */
	protected void initDataBeforeView() {

	}

	/**
	 * 创建布局,设置rootView
	 * 
	 */
	protected void initRootView() {
	}

	/**
	 * createView后的初始化,此时已经执行完initRootView()
	 * 
	 */
	protected void loadDataAfterView() {

	}

	/**
	 * 显示加载进度
	 * 
	 */
	public void showLoadProgress() {
		// The popup is built with act, which is set in onCreateView, so call this only after the
		// view is created.
		if (ppWindow == null) {
			ppWindow = new PopupWindowUtilt(act);
		}
		ppWindow.showLoadingPw();
	}

	/**
	 * 隐藏加载进度
	 * 
	 */
	public void hideLoadProgress() {
		if (ppWindow != null) {
			ppWindow.hideLoadingPw();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
