/*
 * Builds a focusable popup with a ListView once, in the constructor. setdata refills the shared
 * data list that the inline adapter reads, and showPopuWindow drops the popup under an anchor. A
 * row tap passes the PaymentBean and its position to onPopuItemClick, which subclasses override.
 */
package com.bratevel.phone.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.PaymentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买选项弹出框:价格选项(type 0)与卡选项(type 1),点击后回调 onPopuItemClick
 */
public class BuyPopuwindowUtil {
	private Activity act;
	private PopupWindow popupWindow;
	/**
	 * The same list object lives for the whole lifetime: setdata clears and refills it, so the
	 * adapter and the click listener always read the current rows.
	 */
	private List<PaymentBean> data = new ArrayList<PaymentBean>();
	private BaseAdapter adapter;

	public BuyPopuwindowUtil(Activity act) {
		this.act = act;
		View view = act.getLayoutInflater().inflate(R.layout.view_buy_popu, null);
		ListView lv = (ListView) view.findViewById(R.id.view_buy_lv);
		adapter = new BaseAdapter() {
			public int getCount() {
				return data.size();
			}

			public Object getItem(int p) {
				return data.get(p);
			}

			public long getItemId(int p) {
				return p;
			}

			public View getView(int p, View v, ViewGroup parent) {
				if (v == null) {
					v = BuyPopuwindowUtil.this.act.getLayoutInflater().inflate(R.layout.item_buy_category, parent, false);
				}
				PaymentBean pb = data.get(p);
				((TextView) v.findViewById(R.id.item_name_tv)).setText(pb.title);
				TextView priceTv = (TextView) v.findViewById(R.id.item_buypercent_tv);
				// Only type 0 shows a price, built by concatenating the double, so 12.5 shows as
				// ￥12.5 and 12 as ￥12.0; other types leave the price blank.
				priceTv.setText(pb.type == 0 ? "￥" + pb.price : "");
				return v;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
				onPopuItemClick(data.get(p), p);
			}
		});
		// 200dp wide and as tall as its content; focusable, so it takes touches and back presses.
		popupWindow = new PopupWindow(view, DensityUtil.dip2px(act, 200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background is set so that outside touches can dismiss the window on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	/** 选中一项后先关闭弹出框 */
	protected void onPopuItemClick(PaymentBean item, int position) {
		hidePopuWindow();
	}

	public void setdata(List<PaymentBean> list) {
		data.clear();
		if (list != null) data.addAll(list);
		adapter.notifyDataSetChanged();
	}

	public void showPopuWindow(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void hidePopuWindow() {
		popupWindow.dismiss();
	}
}
