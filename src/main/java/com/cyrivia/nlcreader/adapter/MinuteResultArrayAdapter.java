/*
 * Backs a list of Record items with search_minute_list rows and writes a fixed text into the
 * search_minute_bookreview_text view of each row.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.Record;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class MinuteResultArrayAdapter  extends ArrayAdapter<Record> {
	
	private MyQuery listAq;
	private static final int RESID=R.layout.search_minute_list;
	
	private LayoutInflater layoutInflater;
	
	public MinuteResultArrayAdapter(Context context, List<Record> objects) {
		super(context, RESID, objects);
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Passing parent with attachToRoot false applies the parent's layout params to the row
			// without adding it, since the list view adds the row itself.
			convertView=layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		Record record = getItem(position);
		aq.id(R.id.search_minute_bookreview_text).text("测试");
		return convertView;
	}
}
