/*
 * Outer list over ItemData entries. Each row contains an inner list, listView_center, which gets a
 * new ItemMessageDetailArrayAdapter over that entry's items every time the row is bound.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.ItemData;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class ItemMessageArrayAdapter extends ArrayAdapter<ItemData> {

	private static final int RESID = R.layout.listitem_base_message;
	private MyQuery listAq;
	private LayoutInflater layoutInflater;

	public ItemMessageArrayAdapter(Context context, List<ItemData> objects) {
		super(context, RESID, objects);
		listAq = new MyQuery(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		ItemData config = getItem(position);
		// Rebuilding the inner adapter on each bind makes a recycled row show only the current
		// entry's items and never those of its previous entry.
		aq.id(R.id.listView_center).adapter(new ItemMessageDetailArrayAdapter(aq.getContext(), config.items));
		return convertView;
	}

}
