package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * MyViewPager for a view list that the caller rebuilds before notifyDataSetChanged(): every page
 * is taken again from the list.
 */
public class MyViewPagerAdapter extends MyViewPager {

	public MyViewPagerAdapter(Context context, List<View> views) {
		super(views);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
