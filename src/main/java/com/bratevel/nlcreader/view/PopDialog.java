package com.bratevel.nlcreader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bratevel.nlcreader.R;

/**
 * 搜索类型弹出列表：书名、作者、播音、简介（顺序与 HomeFragment 的 TITLE..DESCRIPTION 对应）
 */
public class PopDialog {
	private static final String[] ITEMS = { "书名", "作者", "播音", "简介" };
	private final PopupWindow popupWindow;
	private final ListView listView;

	public PopDialog(Context context) {
		listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.nlc_pop_item, ITEMS));
		int width = (int) (100 * context.getResources().getDisplayMetrics().density);
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	public void showLoadingPw(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void hideLoadingPw() {
		popupWindow.dismiss();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public String getItem(int position) {
		return ITEMS[position];
	}
}
