package com.bratevel.nlcreader.base;

import android.support.v4.app.Fragment;

/**
 * mainActivity的控制接口。
 */
public interface IActivityControl {

	/**
	 * 压Fragment入栈
	 * 
	 * @param fragment
	 *            要压入的Fragment
	 */
	public void push(Fragment fragment);

	/**
	 * 退出最上层Fragment.
	 */
	public void pop();

	/**
	 * 打开菜单项目.
	 */
	public void openDrawer();

}
