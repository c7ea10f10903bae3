/*
 * Renders hot search words, each with a rank icon. Positions 0 to 8 take consecutive drawable ids
 * counted from a fixed base, and every later position shares hot_search0. Recycled rows are
 * re-bound through a single context-bound query object.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.SearcWord;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class HotSearchArrayAdapter extends ArrayAdapter<SearcWord> {

	private static final int RESID = R.layout.hot_search_items_list;
	private MyQuery listAq;
	private LayoutInflater layoutInflater;

	public HotSearchArrayAdapter(Context context, List<SearcWord> objects) {
		super(context, RESID, objects);
		listAq = new MyQuery(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		SearcWord config = getItem(position);

		// Position 0 uses the base id itself and position 8 uses the base plus 8. From position 9
		// on, the generic icon avoids stepping past the last rank icon.
		if (position >= 9) {
			aq.id(R.id.hot_search_items_imageview).image(R.drawable.hot_search0);
		} else {
			// rank icons are consecutive drawable ids
			aq.id(R.id.hot_search_items_imageview).image(2130837752 + position);
		}
		aq.id(R.id.hot_search_items_textview).text(config.searchWord);
		return convertView;
	}
}
