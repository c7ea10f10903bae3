/*
 * Shows one recommendation category: a title, a "more" link and a grid of entries, all bound from
 * the RecommendSubBean given to setData. The child views are looked up in onFinishInflate, so the
 * view must be inflated from XML before setData is called. Both the link and each grid cell
 * forward clicks to the ItemClick listener. The listener is read at click time, so it can be set
 * after binding.
 */
package com.bratevel.phone.view.itemlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.RecommendSubBean;
import com.bratevel.phone.view.MyGridView;

import java.util.ArrayList;

public class RecommendItemView extends LinearLayout {
	private TextView categoryTv;
	private TextView moreTv;
	private MyGridView gridView;
	private GridAdapter adapter;
	private RecommendSubBean bean;
	private ItemClick itemClick;
	private LayoutInflater inflater;

	private int position;

	public RecommendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDrawingCacheEnabled(true);
		inflater=LayoutInflater.from(getContext());
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		categoryTv = (TextView) findViewById(R.id.item_categoty_name_tv);
		moreTv = (TextView) findViewById(R.id.item_more_tv);
		moreTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (itemClick!=null) {
					
					itemClick.moreClick(bean.name, bean.moreUrl, bean.issueType);
				}
			}
		});
		gridView = (MyGridView) findViewById(R.id.item_gv);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
	}

	public void setData(RecommendSubBean bean, int position) {
		// Rebinding is skipped only when the same bean object (a reference comparison) arrives at
		// the same position. This avoids resetting the grid on repeated binds, but a bean changed
		// in place and passed again at the same position is not redrawn.
		if (this.bean!=bean||this.position!=position) {
			this.bean=bean;
			this.position = position;
			categoryTv.setText(bean.name);
			adapter.setData(bean.infoSbs);
		}
	}

	public void setItemClick(ItemClick itemClick) {
		this.itemClick = itemClick;
	}

	public interface ItemClick {
		public void DetailClick(String issueType, String bookId);

		public void moreClick(String name, String moreUrl, String issueType);
	}

	class GridAdapter extends BaseAdapter {
		private ArrayList<InfoEntrySubBean> list;
		private int parantPosition = -1;

		public void setParantPosition(int parantPosition) {
			this.parantPosition = parantPosition;
		}

		public int getParantPosition() {
			return parantPosition;
		}

		/**
		 * Keeps the caller's list by reference and redraws the grid; a null list gives an empty
		 * grid because getCount then returns 0.
		 */
		public void setData(ArrayList<InfoEntrySubBean> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public InfoEntrySubBean getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HodlerView hodlerView;
			if (convertView == null) {
				hodlerView = new HodlerView();
				convertView = inflater.inflate(
						R.layout.item_store_mag, null);
				hodlerView.picIv = (ImageView) convertView
						.findViewById(R.id.item_iv);
				hodlerView.nameTv = (TextView) convertView
						.findViewById(R.id.item_name_tv);
				hodlerView.dateTv = (TextView) convertView
						.findViewById(R.id.item_date_tv);
				hodlerView.priceTv = (TextView) convertView
						.findViewById(R.id.item_price_tv);
				convertView.setTag(hodlerView);
			} else {
				hodlerView = (HodlerView) convertView.getTag();
			}

			final InfoEntrySubBean item = getItem(position);
			
			BitmapLoadUtil.display(hodlerView.picIv, item.thumbnail_small);
			// Magazines get a one-line title plus the issue line; every other type hides the issue
			// line and allows a two-line title.
			if (item.issueType.equals("magazine")) {
				hodlerView.nameTv.setMaxLines(1);
				hodlerView.dateTv.setVisibility(View.VISIBLE);
				hodlerView.dateTv.setText(item.issue);
			} else {
				hodlerView.dateTv.setVisibility(View.GONE);
				hodlerView.nameTv.setMaxLines(2);
			}
			hodlerView.nameTv.setText(item.title);
			// Price is a string: exactly "0" shows the free label, and anything else gets the yuan
			// sign in front, e.g. "12.5" becomes "￥12.5".
			if ("0".equals(item.price)) {
				hodlerView.priceTv.setText("免费");
			} else {
				hodlerView.priceTv.setText("￥" + item.price);
			}
			// The listener is replaced on every bind, so a recycled cell always reports the item
			// it currently shows; magazines send magazineId and other types send bookId.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					if (itemClick!=null) {
						
						if (item.issueType.equals("magazine")) {
							itemClick.DetailClick(item.issueType,
									item.magazineId);
						} else {
							itemClick.DetailClick(item.issueType, item.bookId);
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Child views of one grid cell, stored as the cell's tag so that recycled cells skip the id
	 * lookups.
	 */
	static class HodlerView {
		TextView nameTv;
		TextView dateTv;
		TextView priceTv;
		ImageView picIv;
	}
}
