/*
 * Binds CollectMessage book entries into opac_collect_item rows. Each row shows the title, then
 * the author, publisher and ISBN, each paired with a label set in code, while the sequence-number
 * views are hidden. A row is reused when the list supplies a convertView, and the shared MyQuery
 * is rebound to each row through recycle.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.CollectMessage;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

/**
 * 此类为图书的收藏列表提供数据的绑定填充
 */
public class OpacCollectListAdapter extends ArrayAdapter<CollectMessage>{
	private MyQuery listAq;
	private static final int RESID=R.layout.opac_collect_item;
	
	private LayoutInflater layoutInflater;
	public OpacCollectListAdapter(Context context, List<CollectMessage> objects) {
		super(context,RESID, objects);
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=layoutInflater.inflate(RESID, parent, false);
		}
		MyQuery aq = listAq.recycle(convertView);
		CollectMessage book =getItem(position);
		/***************设置书名************************/
		aq.id(R.id.title).text(book.getBook_name());
		// The label views get captions set here, and the value views are reused under their own
		// ids: the author goes into jiangzuoshichang, the publisher into creator and the ISBN into
		// date.
		aq.id(R.id.collect_listview_time_type).text("作者:");
		/***************************设置作者*******************/
		aq.id(R.id.jiangzuoshichang).text(book.getBook_author());
		/*****************************出版社*******************************/
		aq.id(R.id.collect_listview_creator_type).text("出版社:");
		aq.id(R.id.creator).text(book.getBook_publishHouse());
		/*************************ISBN****************************/
		aq.id(R.id.collect_listview_date_type).text("ISBN:");
		aq.id(R.id.date).text(book.getBook_isbn());
		/***********************设置几个信息不显示**************************/
		aq.id(R.id.xuhao).gone();
		aq.id(R.id.collect_listview_number_type).gone();
		return convertView;
	}
	
	
}
