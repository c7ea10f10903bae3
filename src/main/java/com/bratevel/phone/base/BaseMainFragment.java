/*
 * Keeps a stack of child fragments (itemFgs, top at the end) above a main fragment in the
 * container getLayoutId(). addHideFragment pushes a child and hides the previous top.
 * canBackFragment and doBack pop. showMainFragment and gotoMainFragment clear the whole stack. The
 * night-mode preference is snapshotted at attach and rechecked each time the fragment is unhidden.
 */
package com.bratevel.phone.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bratevel.phone.util.PreferencesUtil;

import java.util.LinkedList;

/**
 * 主页面基类
 * 
 */
public abstract class BaseMainFragment extends BaseFragment {


	public LinkedList<Fragment> itemFgs = new LinkedList<Fragment>();
	/**
	 * This field hides BaseFragment.act. This one is set in onAttach, while the inherited one is
	 * set in onCreateView.
	 */
	public Activity act;
	//是否为夜间模式
	private boolean isNight=false;

	public abstract int getLayoutId();

	public abstract Fragment getMainFragment();
	public abstract void changeNight();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.act = activity;
		isNight=PreferencesUtil.getReadModel(act);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			boolean isN=PreferencesUtil.getReadModel(act);
			// changeNight fires only when the preference differs from the value seen at attach or
			// at the last unhide.
			if(isNight!=isN)
			{
				changeNight();
			}
			isNight=isN;
		}
	}

	/**
	 * 回退一个子fragment,没有子fragment时返回false
	 */
	public boolean canBackFragment() {
		// Given stack [A,B]: B is removed and A is shown. Given [A]: A is popped, getShowFragment
		// returns null, so the main fragment is shown and keyDownBackToMain is called.
		// getCurrFragment must run before getShowFragment, because the latter pops.
		if (itemFgs.isEmpty()) {
			return false;
		}
		Fragment removeFg = getCurrFragment();
		Fragment showFg = getShowFragment();
		if (showFg == null) {
			showFg = getMainFragment();
			keyDownBackToMain();
		}
		removeFragment(removeFg, showFg);
		return true;
	}

	/**
	 * 点击返回键，该主fragment下的子fragment缩回到主fragment时回调 默认为空
	 * 
	 */
	public void keyDownBackToMain() {
	}

	/**
	 * 获取当前展示的Fragment
	 */
	public Fragment getCurrFragment() {
		return itemFgs.isEmpty() ? getMainFragment() : itemFgs.getLast();
	}

	/**
	 * 获取回退需要显示的Fragment
	 */
	public Fragment getShowFragment() {
		// Has a side effect: it removes the top entry, then returns the new top, or null when the
		// stack is now empty.
		Fragment fg = null;
		if (!itemFgs.isEmpty()) {
			itemFgs.removeLast();
			fg = itemFgs.isEmpty() ? null : itemFgs.getLast();
		}
		return fg;
	}

	/**
	 * 展示主页面
	 */
	public void showMainFragment() {
		// 当item里有添加fragment时需要回到mainfragment，否则为原有的mainfragment
		if (!itemFgs.isEmpty()) {
			gotoMainFragment();
			itemFgs.clear();
		}
	}

	/**
	 * 展示主页面
	 */
	public void gotoMainFragment() {
		// All children are removed and the main fragment is shown in one transaction, so there is
		// no intermediate state with neither visible.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (Fragment fg : itemFgs) {
			ft.remove(fg);
		}
		Fragment mainFg = getMainFragment();
		ft.show(mainFg);
		ft.commit();
		itemFgs.clear();
	}

	/**
	 * 隐藏当前fragment,add一个fragment并记录到item
	 * 
	 * @param addFg
	 */
	public void addHideFragment(Fragment addFg) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(getLayoutId(), addFg);
		// The current top is read before the add below, so the previous top (or the main fragment
		// when the stack is empty) is the one hidden.
		Fragment hideFg = getCurrFragment();
		if (hideFg != null) {
			ft.hide(hideFg);
		}
		itemFgs.add(addFg);
		ft.commit();
	}

	/**
	 * 用addFg替换布局中的fragment
	 * 
	 * @param addFg
	 */
	public void addFragment(Fragment addFg) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Replace does not touch itemFgs, so the stack no longer matches the container afterwards.
		ft.replace(getLayoutId(), addFg);
		ft.commit();
	}

	/**
	 * 删除当前展示的removeFg,并展示之前的showFg
	 * 
	 * @param removeFg
	 * @param showFg
	 */
	public void removeFragment(Fragment removeFg, Fragment showFg) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(removeFg);
		if (showFg != null) {
			ft.show(showFg);
		}
		ft.commit();
	}

	/**
	 * 获取item的fragement个数
	 */
	public int getItemFragmentCount() {
		return itemFgs.size();
	}

	/**
	 * 执行主fragement下子fragment的回退回调
	 * 
	 */
	public void doBack() {
		// With one child, the whole stack is cleared back to main. With more, Java evaluates
		// getCurrFragment before getShowFragment, so the current top is removed and the one
		// beneath it is shown.
		if (getItemFragmentCount() == 1) {
			// 说明当前页是所以后添加fragment的第一个fragment,回退到主fragment
			showMainFragment();
		} else {
			// 说明当前页除主fragment外还有其它的个数以上
			removeFragment(getCurrFragment(), getShowFragment());
		}
	}

}
