package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.api.ServerConfig;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

/**
 * 我的书架 grid: cover and title of each collected or recently read book.
 */
public class BooksShouCangListAdapter extends BaseAdapter {
	private Context context;
	private List<BookManagerTop> list;

	public BooksShouCangListAdapter(Context context, List<BookManagerTop> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.bookshelf_grid_item, null);
		}
		MyQuery aq = new MyQuery(convertView);
		aq.id(R.id.bookimge).image(ServerConfig.host() + list.get(position).thumbImage, true, true, 0, R.drawable.book_default);
		aq.id(R.id.tvbookname).text(list.get(position).title);
		return convertView;
	}
}
