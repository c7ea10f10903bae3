/*
 * Builds lecture rows from LectureList entries in a caller-chosen layout, looking up each child
 * view with findViewById on every call. The cover is loaded into the bookimge ImageView through a
 * MyQuery wrapped around that view. The row then gets the title, the creator, a line with the date
 * and the duration, and the id.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class SimplerItemJiangZuoAdapter extends BaseAdapter {
	private Context context;
	private List<LectureList> list;

	private int resId;

	public SimplerItemJiangZuoAdapter(Context context, int resId, List<LectureList> list) {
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
		// Returns the position rather than the LectureList entry.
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
		// The layout must contain these ids with the cast TextView and ImageView types, or the
		// casts fail; a missing id gives null, and the setText calls below then throw.
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView jiangzuoshichang = (TextView) convertView.findViewById(R.id.jiangzuoshichang);
		TextView creator = (TextView) convertView.findViewById(R.id.creator);
		TextView date = (TextView) convertView.findViewById(R.id.jiangzuoshichang);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		TextView videoUrl = (TextView) convertView.findViewById(R.id.videoUrl);
		TextView xuhao = (TextView) convertView.findViewById(R.id.xuhao);
		TextView coverImage = (TextView) convertView.findViewById(R.id.coverImage);

		ImageView imgview = (ImageView) convertView.findViewById(R.id.bookimge);
		MyQuery aq = new MyQuery(imgview);
		aq.image(ServerConfig.host() + list.get(position).coverImage);

		title.setText(list.get(position).title);
		creator.setText(list.get(position).creator);

		String dateTime = ActivityUtil.toDateFormat(list.get(position).date, "yyyyMMddHHmmss", "yyyy-MM-dd (EEE) HH-mm-ss");
		// The formatted date (yyyyMMddHHmmss in, yyyy-MM-dd (EEE) HH-mm-ss out) and the duration
		// share the jiangzuoshichang view with no separator, so 45 minutes ends the text with
		// 时长：45分钟.
		jiangzuoshichang.setText(dateTime+"时长："+list.get(position).jiangzuoshichang+"分钟");
		// id + "" makes a String, so the String overload of setText is used rather than
		// setText(int), which reads an int as a resource id.
		xuhao.setText(list.get(position).id+"");

		return convertView;
	}
}
