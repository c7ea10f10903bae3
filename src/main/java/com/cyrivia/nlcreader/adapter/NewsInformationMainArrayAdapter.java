/*
 * Binds ContentexpList items into rows built from a layout the caller supplies. Each row always
 * gets its title, and a flag fixed at construction decides whether the row also shows an abstract
 * line or hides the abstract view. Both constructors store the layout id in RESID, so getView
 * inflates the same layout that was passed to ArrayAdapter.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.ContentexpList;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class NewsInformationMainArrayAdapter  extends ArrayAdapter<ContentexpList>{
	private int RESID ;
	
	/**
	 * False with the three-argument constructor and set only at construction, so every row of one
	 * adapter takes the same branch in getView.
	 */
	private boolean isShowAbstract;
	
	private MyQuery listAq;
	private LayoutInflater layoutInflater;
	
	public NewsInformationMainArrayAdapter(Context context, int viewSourceId, List<ContentexpList> contentItemList) {
		super(context, viewSourceId, contentItemList);
		RESID=viewSourceId;
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isShowAbstract = false;
	}
	
	public NewsInformationMainArrayAdapter(Context context, int viewSourceId, List<ContentexpList> contentItemList,boolean isShowAbstract) {
		super(context, viewSourceId, contentItemList);
		RESID=viewSourceId;
		this.isShowAbstract = isShowAbstract;
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		ContentexpList config = getItem(position);
		aq.id(R.id.newsinformation_adapter_textview_title).text(config.title);
		if(isShowAbstract)
			aq.id(R.id.newsinformation_adapter_textview_abstract).text("摘要:"+config.toString());
		else
			aq.id(R.id.newsinformation_adapter_textview_abstract).gone();
		return convertView;
	}
}
