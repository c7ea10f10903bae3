/*
 * Shows AppHomeConfigItems entries in toplist_listitems rows. Each row gets the entry's title, an
 * icon, and the entry's url and code as text. The icon is loaded from the server, or the launcher
 * icon is used when func_image is empty.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.AppHomeConfigItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class TopHomeAdapter extends BaseAdapter{

	private List<AppHomeConfigItems> list;
	private Context context;

	public TopHomeAdapter(List<AppHomeConfigItems> list,Context context)
	{
		// A null list becomes an empty ArrayList, so the field is never null after construction
		// and getCount then reports 0.
		this.list=(list==null)?new ArrayList<AppHomeConfigItems>():list;
		this.context=context;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.toplist_listitems, null);
		}
		MyQuery aq=new MyQuery(convertView);
		aq.id(R.id.shouyelistName).text(list.get(position).title);

		if(ActivityUtil.isEmpty(list.get(position).func_image))
		{
			aq.id(R.id.shouYeTubiaoimg).image(R.drawable.ic_launcher);
		}else
		{
			// "/api2".replace("/api2", func_image) yields func_image itself, so the icon URL is
			// the host followed by func_image.
			aq.id(R.id.shouYeTubiaoimg).image(ServerConfig.host() + "/api2".replace("/api2", list.get(position).func_image));
		}

		aq.id(R.id.url).text(list.get(position).url);
		aq.id(R.id.code).text(list.get(position).code);
		return convertView;
	}

}
