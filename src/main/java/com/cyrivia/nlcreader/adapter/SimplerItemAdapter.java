/*
 * Feeds Exhibition entries into rows of a caller-chosen layout and can add one trailing
 * placeholder row, which shows the morebookback image with all texts blank. The public isOver flag
 * decides whether that extra row is counted. getView draws the placeholder for that extra position
 * and also for any entry whose title ActivityUtil.isEmpty reports as empty.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class SimplerItemAdapter extends BaseAdapter {
	private Context context;
	private List<Exhibition> list;

	private int resId;

	/**
	 * While true, only the list is counted; when false, one more row is counted, so a list of 4
	 * reports 5 and position 4 gets the placeholder.
	 */
	public boolean isOver = true;

	public SimplerItemAdapter(Context context, int resId, List<Exhibition> list) {
		this.context = context;
		this.list = list;
		this.resId = resId;
	}

	@Override
	public int getCount() {

		return isOver ? list.size() : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the Exhibition entry.
		return position;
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

		// The size test comes first, so list.get is never called for the extra placeholder
		// position.
		if (position >= list.size() || ActivityUtil.isEmpty(list.get(position).title)) {
			aq.id(R.id.bookimge).image(R.drawable.morebookback);
			// Every text is cleared because a reused row may still hold a previous entry's values.
			aq.id(R.id.tvTital).text("");
			aq.id(R.id.beginDate).text("");
			aq.id(R.id.endDate).text("");
			aq.id(R.id.address).text("");
			aq.id(R.id.id).text("");
			aq.id(R.id.description).text("");
		} else {
			// "/api2".replace("/api2", "") evaluates to an empty string, so the URL is the host
			// followed directly by coverImage.
			aq.id(R.id.bookimge).image(ServerConfig.host() + "/api2".replace("/api2", "") + list.get(position).coverImage);
			aq.id(R.id.tvTital).text(list.get(position).title);
			String dateTime = ActivityUtil.toDateFormat(list.get(position).beginDate,"yyyyMMddHHmmss", "yyyy-MM-dd");
			aq.id(R.id.beginDate).text(dateTime);
			String dateTime2 = ActivityUtil.toDateFormat(list.get(position).endDate,"yyyyMMddHHmmss", "yyyy-MM-dd");
			aq.id(R.id.endDate).text(dateTime2);
			aq.id(R.id.address).text(list.get(position).address);
			aq.id(R.id.id).text(list.get(position).id + "");
			aq.id(R.id.description).text(list.get(position).description);
		}
		return convertView;
	}
}
