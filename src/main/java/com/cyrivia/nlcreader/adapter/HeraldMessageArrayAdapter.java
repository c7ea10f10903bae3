/*
 * Renders lecture notices into listitem_herald_message rows, each field prefixed with a label. The
 * number shown is the row's 1-based position. The begin time is reformatted from yyyyMMddHHmmss to
 * yyyy-MM-dd (EEE), and the duration is appended directly after it.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.HeraldLectureList;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class HeraldMessageArrayAdapter extends ArrayAdapter<HeraldLectureList> {

	private static final int RESID = R.layout.listitem_herald_message;
	private MyQuery listAq;
	private LayoutInflater layoutInflater;
	/**
	 * A field rather than a local, so it is overwritten on every getView call and refers to the
	 * last bound row.
	 */
	MyQuery aq;
	private Context context;

	public HeraldMessageArrayAdapter(Context context, List<HeraldLectureList> objects) {
		super(context, RESID, objects);
		listAq = new MyQuery(context);
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(RESID, parent, false);
		}
		aq = listAq.recycle(convertView);

		HeraldLectureList config = getItem(position);
		String baseId = "编号：";
		// Derived from the position, not from the entry: the third row shows "编号：3".
		aq.id(R.id.textView_id).text(baseId + (position + 1));
		aq.id(R.id.textView_categoryText).text("栏目：" + config.getCategoryText());
		aq.id(R.id.textView_title).text("标题：" + config.getTitle());
		String date = ActivityUtil.toDateFormat(config.beginTime, "yyyyMMddHHmmss", "yyyy-MM-dd (EEE)");
		// No separator is added between the formatted date and the duration text.
		aq.id(R.id.textView_date).text("时间：" + date + config.getDuration());
		aq.id(R.id.textView_speeker).text("主讲人：" + config.getSpeaker());
		aq.id(R.id.textView_address).text("地点：" + config.getAddress());
		return convertView;
	}
}
