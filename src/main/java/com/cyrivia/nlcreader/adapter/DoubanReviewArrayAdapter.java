/*
 * Renders review entries into douban_review_messagelist rows, reusing recycled row views. An entry
 * with a non-empty null message becomes a placeholder row: the message fills the title and the
 * description view is hidden. Otherwise the title and summary are shown as plain text.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.MyQuery;
import com.cyrivia.nlcreader.util.ReviewEntry;

import java.util.List;

public class DoubanReviewArrayAdapter extends ArrayAdapter<ReviewEntry>{

	private static final int RESID = R.layout.douban_review_messagelist;
	private MyQuery listAq;
	private LayoutInflater layoutInflater;

	
	public DoubanReviewArrayAdapter(Context context, List<ReviewEntry> objects) {
		super(context, RESID, objects);
		// Bound to the context once and re-pointed at each row through recycle, so getView needs
		// no new wrapper per row.
		listAq = new MyQuery(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		ReviewEntry config = getItem(position);
		if(!TextUtils.isEmpty(config.getNullMessage())){
			aq.id(R.id.listview_douban_review_title).text(config.getNullMessage());
			aq.id(R.id.listview_douban_review_des).gone();
		}else{
			aq.id(R.id.listview_douban_review_title).text(config.getTitle().getPlainText());
			// visible() is needed because a recycled row may still have its description hidden by
			// the placeholder branch.
			aq.id(R.id.listview_douban_review_des).text(config.getSummary().getPlainText()).visible();
		}
		return convertView;
	}
}
