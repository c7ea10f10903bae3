/*
 * Shows a list of string-keyed maps as barcode_item rows, with each row showing the map's
 * proper_name entry beside its proper_value entry.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.MyQuery;

import java.util.HashMap;
import java.util.List;

public class ScanResultMessageArrayAdapter extends  ArrayAdapter<HashMap<String, Object>>{
	private static final int RESID=R.layout.barcode_item;
	private MyQuery listAq;
	private LayoutInflater layoutInflater;
	public ScanResultMessageArrayAdapter(Context context,
			List<HashMap<String, Object>> objects) {
		super(context, RESID, objects);
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view handed back by the list is reused, and only when none is given is a new one
		// inflated.
		if(convertView==null){
			convertView=layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		HashMap<String, Object> resultMap = getItem(position);
		// Each map must hold non-null values under both proper_name and proper_value; a missing
		// key returns null, and toString then throws a NullPointerException.
		aq.id(R.id.proper_name).text(resultMap.get("proper_name").toString());
		aq.id(R.id.proper_value).text(resultMap.get("proper_value").toString());
		return convertView;
	}
}
