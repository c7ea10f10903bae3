/*
 * Fills a list with one row per QiKanItems from a list the caller owns. getView reuses the
 * recycled row when one is passed, or inflates qikan_item otherwise. It binds the cover and title
 * through a MyQuery wrapped around that row. Row ids are simply the positions.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.api.ServerConfig;
import com.cyrivia.nlcreader.models.opac.QiKanItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

/**
 * 在线期刊 rows; an item without imageUrl (the local "读览天下" row) shows the default cover.
 */
public class QikanAdapter extends BaseAdapter {
	private Context context;
	private List<QiKanItems> list;

	public QikanAdapter(Context context, List<QiKanItems> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout's own root layout parameters are not
			// applied against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.qikan_item, null);
		}
		// A fresh MyQuery wraps the row on every call, so no per-row holder object is kept.
		MyQuery aq = new MyQuery(convertView);
		QiKanItems item = list.get(position);
		// The row may be recycled, so the cover is set on both branches; otherwise an earlier
		// item's image would show.
		if (ActivityUtil.isEmpty(item.imageUrl)) {
			aq.id(R.id.bookimge).image(R.drawable.book_default);
		} else {
			// imageUrl is appended to the host unchanged, so "/img/a.jpg" becomes
			// ServerConfig.host() + "/img/a.jpg", with book_default passed as the last argument.
			aq.id(R.id.bookimge).image(ServerConfig.host() + item.imageUrl, true, true, 0, R.drawable.book_default);
		}
		aq.id(R.id.title).text(item.title);
		return convertView;
	}
}
