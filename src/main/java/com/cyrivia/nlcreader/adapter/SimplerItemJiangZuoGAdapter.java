/*
 * Grid adapter over LectureList items. It uses a layout chosen by the caller, which must contain
 * views with the ids bookimge and title. Cells are recycled when possible and bound through
 * MyQuery, and positions serve as item ids.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.api.ServerConfig;
import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

/**
 * Grid cells for lectures; a lecture without a title is the "load more" cell.
 */
public class SimplerItemJiangZuoGAdapter extends BaseAdapter {
	private Context context;
	private List<LectureList> list;
	/**
	 * Layout inflated for every new cell, fixed at construction.
	 */
	private int resId;

	public SimplerItemJiangZuoGAdapter(Context context, int resId, List<LectureList> list) {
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
		return list.get(position);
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
		MyQuery aq = new MyQuery(convertView);
		LectureList lecture = list.get(position);
		// The title is cleared explicitly because a recycled cell may still show the title of a
		// lecture it displayed before.
		if (ActivityUtil.isEmpty(lecture.title)) {
			aq.id(R.id.bookimge).image(R.drawable.morebookback);
			aq.id(R.id.title).text("");
		} else {
			// coverImage is treated as a path on the app server, with ServerConfig.host() put in
			// front of it.
			aq.id(R.id.bookimge).image(ServerConfig.host() + lecture.coverImage);
			aq.id(R.id.title).text(lecture.title);
		}
		return convertView;
	}
}
