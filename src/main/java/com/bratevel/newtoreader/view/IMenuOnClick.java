package com.bratevel.newtoreader.view;

import android.view.View;

/** 阅读页菜单点击与关闭页面。 */
public interface IMenuOnClick {

	void menuOnClick(View v);

	void closeActivity();
}
