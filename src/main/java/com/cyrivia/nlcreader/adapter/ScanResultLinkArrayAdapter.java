/*
 * Shows an array of link strings, one per link_list_item row, writing each string unchanged into
 * the text1 view.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.MyQuery;

/**
 * 此类为扫描页面中的链接列表绑定数据
 */
public class ScanResultLinkArrayAdapter  extends ArrayAdapter<String> {
	private MyQuery listAq;
	private static final int RESID=R.layout.link_list_item;
	private LayoutInflater layoutInflater;
	public ScanResultLinkArrayAdapter(Context context, String[] objects) {
		// ArrayAdapter wraps the array in a fixed-size list, so add and remove on this adapter
		// throw UnsupportedOperationException.
		super(context, RESID, objects);
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=layoutInflater.inflate(RESID, parent, false);
		}
		// The single MyQuery made in the constructor is rebound to each row before the text is
		// set.
		MyQuery aq = listAq.recycle(convertView);
		String link = getItem(position);
		aq.id(R.id.text1).text(link);
		return convertView;
	}
}
