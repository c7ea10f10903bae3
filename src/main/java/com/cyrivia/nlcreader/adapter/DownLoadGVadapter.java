/*
 * Grid adapter that shows each download entry's title and marks the cell at currentposition with
 * the imgselect indicator. A null list is replaced by an empty one, so the grid then has no cells.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.DownLoaditems;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

public class DownLoadGVadapter extends BaseAdapter {
	private Context context;
	private List<DownLoaditems> downItems;
	/**
	 * Set by callers to choose the highlighted cell; it starts at 0, so the first cell is marked.
	 * A change shows up only when cells are next bound.
	 */
	public int currentposition = 0;

	public DownLoadGVadapter(Context context, List<DownLoaditems> downItems) {
		this.context = context;
		this.downItems = downItems == null ? new ArrayList<DownLoaditems>() : downItems;
	}

	@Override
	public int getCount() {
		return downItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.downItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.downloadgrid_item, null);
		}

		MyQuery aq = new MyQuery(convertView);
		((MyQuery) aq.id(R.id.tvtitle)).text(this.downItems.get(position).title);
		// Both branches set visibility because convertView may be a reused cell whose indicator
		// was shown for another position.
		if (position == this.currentposition) {
			((MyQuery) aq.id(R.id.imgselect)).visible();
		} else {
			((MyQuery) aq.id(R.id.imgselect)).gone();
		}
		return convertView;
	}

}
