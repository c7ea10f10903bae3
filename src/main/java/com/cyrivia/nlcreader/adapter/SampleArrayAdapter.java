/*
 * Shows Records items in the platform's activity_list_item layout, passing docNum to the icon view
 * and base to text1.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cyrivia.nlcreader.models.opac.Records;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class SampleArrayAdapter  extends ArrayAdapter<Records> {
	
	private MyQuery listAq;
	private static final int RESID=android.R.layout.activity_list_item;
	public SampleArrayAdapter(Context context, List<Records> objects) {
		super(context, RESID, objects);
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Declared after the constructor but without an initializer, so the value assigned in the
	 * constructor stays in place.
	 */
	private LayoutInflater layoutInflater;
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		// getItem returns the list element at position, and a null element would fail on the field
		// reads below.
		Records record = getItem(position);
		aq.id(android.R.id.icon).image(record.docNum);
		aq.id(android.R.id.text1).text(record.base);
		return convertView;
	}
}
