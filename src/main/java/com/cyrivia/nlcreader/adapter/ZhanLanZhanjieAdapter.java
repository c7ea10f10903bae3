/*
 * One row per Chapters entry from a caller-owned list. Each row shows the chapter's title and
 * description. The item id is the chapter's own id, not its position.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.Chapters;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

/**
 * 展览章节列表, one row per chapter.
 */
public class ZhanLanZhanjieAdapter extends BaseAdapter {
	private Context context;
	private List<Chapters> list;

	public ZhanLanZhanjieAdapter(Context context, List<Chapters> list) {
		this.context = context;
		this.list = list;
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
		// A click listener's id argument is therefore the chapter id; two chapters with equal ids
		// would report the same id.
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zhanlan_zhangjie_item, null);
		}
		MyQuery aq = new MyQuery(convertView);
		// Both text fields are set on every call so that a recycled row keeps no text from the
		// chapter it showed before.
		aq.id(R.id.title).text(list.get(position).title);
		aq.id(R.id.description).text(list.get(position).description);
		return convertView;
	}
}
