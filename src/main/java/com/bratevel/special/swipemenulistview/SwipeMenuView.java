package com.bratevel.special.swipemenulistview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** 行右侧的按钮条，按 SwipeMenu 的各项排成一行。 */
public class SwipeMenuView extends LinearLayout {

	private SwipeMenu mMenu;
	private int mPosition;
	private int mMenuWidth;

	public SwipeMenuView(final SwipeMenu menu, final SwipeMenuListView listView, int position) {
		super(menu.getContext());
		mMenu = menu;
		mPosition = position;
		setOrientation(HORIZONTAL);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER);
			if (item.getIcon() != 0) {
				iv.setImageResource(item.getIcon());
			}
			if (item.getBackground() != 0) {
				iv.setBackgroundColor(getResources().getColor(item.getBackground()));
			} else {
				iv.setBackgroundColor(Color.rgb(0xE0, 0x3C, 0x3C));
			}
			final int index = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuClick(SwipeMenuView.this, mPosition, mMenu, index);
				}
			});
			addView(iv, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public int getMenuWidth() {
		return mMenuWidth;
	}

	public int getPosition() {
		return mPosition;
	}
}
