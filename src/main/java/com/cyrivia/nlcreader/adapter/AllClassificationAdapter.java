/*
 * Feeds a grid of classification entries, each row showing an entry's title and its numeric id as
 * text; the mark passed at construction fixes how many rows appear.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.AllClassification;

import java.util.List;

public class AllClassificationAdapter extends BaseAdapter {

	private List<AllClassification> list;
	private Context context;
	/**
	 * Row limit mode: 12 caps the grid at twelve entries, 0 shows them all, and any other value
	 * leaves getCount at zero.
	 */
	private int mark;

	public AllClassificationAdapter(Context context,
			List<AllClassification> list, int mark) {
		super();
		this.context = context;
		this.list = list;
		this.mark = mark;
	}

	@Override
	public int getCount() {

		int size = 0;
		// With mark 12, a 20-item list yields 12 rows and a 5-item list yields 5.
		if (mark == 12) {
			if (list.size() <= 12) {
				size = list.size();
			} else {
				size = 12;
			}
		}
		if (mark == 0) {
			size = list.size();
		}
		return size;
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
			// Inflated only when no recycled view is passed in; a recycled row keeps its views and
			// has both texts overwritten below.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_listitem, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvTital);
		TextView tvID = (TextView) convertView.findViewById(R.id.tvId);
		tv.setText(list.get(position).title);
		tvID.setText(new StringBuilder(String.valueOf(list.get(position).id))
				.toString());

		return convertView;
	}
}
