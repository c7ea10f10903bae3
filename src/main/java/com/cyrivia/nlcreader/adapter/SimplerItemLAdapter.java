/*
 * Builds exhibition rows from Exhibition entries in a caller-chosen layout. It finds the child
 * views with findViewById on each call and writes the cover image, title, start and end dates,
 * address and id into them.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class SimplerItemLAdapter extends BaseAdapter {
	private Context context;
	private List<Exhibition> list;

	private int resId;

	/**
	 * The list is kept by reference, so changes made to it show after notifyDataSetChanged.
	 */
	public SimplerItemLAdapter(Context context, int resId, List<Exhibition> list) {
		this.context = context;
		this.list = list;
		this.resId = resId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(this.resId, null);
		}
		// Each lookup must match a view of the cast type in the layout; a missing id yields null,
		// and setText below then throws.
		TextView tvTital = (TextView) convertView.findViewById(R.id.tvTital);
		TextView begin_date = (TextView) convertView.findViewById(R.id.beginDate);
		TextView end_date = (TextView) convertView.findViewById(R.id.endDate);
		TextView address = (TextView) convertView.findViewById(R.id.address);
		TextView description = (TextView) convertView.findViewById(R.id.description);

		TextView coverImage = (TextView) convertView.findViewById(R.id.coverImage);
		TextView id = (TextView) convertView.findViewById(R.id.id);


		ImageView imgview = (ImageView) convertView.findViewById(R.id.bookimge);
		MyQuery aq = new MyQuery(imgview);
		// "/api2".replace("/api2", "") evaluates to an empty string, so url is ServerConfig.host()
		// followed directly by coverImage.
		String url = ServerConfig.host() + "/api2".replace("/api2", "") + list.get(position).coverImage;
		aq.image(url);
		tvTital.setText(list.get(position).title);

		// Both dates are parsed as yyyyMMddHHmmss and shown as month and day only, using the 月 and
		// 日 characters, with no year and no time.
		String dateTime = ActivityUtil.toDateFormat(list.get(position).beginDate, "yyyyMMddHHmmss", "MM月dd日");
		begin_date.setText(dateTime);

		String dateTime2 = ActivityUtil.toDateFormat(list.get(position).endDate, "yyyyMMddHHmmss", "MM月dd日");
		end_date.setText(dateTime2);

		address.setText(list.get(position).address);
		// id + "" produces a String, so setText(CharSequence) is used rather than setText(int),
		// which reads its argument as a resource id.
		id.setText(list.get(position).id+"");

		return convertView;
	}
}
