package com.bratevel.special.swipemenulistview;

import android.content.Context;

/** 滑出菜单中的一个按钮：背景色资源、宽度(px)、图标资源、类型。 */
public class SwipeMenuItem {

	private Context mContext;
	private int background;
	private int width;
	private int icon;
	private int type;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setBackground(int colorRes) {
		this.background = colorRes;
	}

	public int getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
