/*
 * Lists PresentRecord titles, one trimmed title per simple_scan_result_list row.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.PresentRecord;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class ScanResultArrayAdapter  extends ArrayAdapter<PresentRecord> {
	private MyQuery listAq;
	private LayoutInflater layoutInflater;
	public ScanResultArrayAdapter(Context context, int resource,
			List<PresentRecord> objects) {
		// The resource given here reaches only ArrayAdapter, because getView always inflates
		// simple_scan_result_list instead.
		super(context, resource, objects);
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Null root, so the row root's layout_ attributes are not applied as layout params.
			convertView=layoutInflater.inflate(R.layout.simple_scan_result_list, null);
		}
		MyQuery aq = listAq.recycle(convertView);
		PresentRecord presentRecord = getItem(position);
		// trim drops leading and trailing whitespace, so a title of "  Foo " shows as "Foo"; a
		// null title would throw here.
		String find = presentRecord.title.trim();
		aq.id(R.id.tv_list_scan_result).text(find);
		return convertView;
	}
}
