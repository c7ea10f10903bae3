/*
 * Fills each row of a list from a LectureList item. getView reuses or inflates a lecture_item_list
 * row, then writes into it the title, the cover image, the formatted time with the duration, the
 * creator, the id and the description. One MyQuery instance, made in the constructor, is rebound
 * to each row through recycle before the fields are set.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class LectureCollectArrayAdapter  extends ArrayAdapter<LectureList>{
	
	private MyQuery listAq;
	private static int resourceId=R.layout.lecture_item_list;
	
	private LayoutInflater layoutInflater;
	public LectureCollectArrayAdapter(Context context, List<LectureList> objects) {
		super(context, resourceId, objects);
		listAq=new MyQuery(context);
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflated with a null root, so the row root's layout_ attributes are not turned into
			// layout params.
			convertView=layoutInflater.inflate(resourceId, null);
		}
		MyQuery aq = listAq.recycle(convertView);
		LectureList config = getItem(position);
		
		aq.id(R.id.lecture_table_title).text(config.title);
		aq.id(R.id.lecture_bookimge).image(ServerConfig.host()+config.coverImage);

		String dateTime = ActivityUtil.toDateFormat(config.date, "yyyyMMddHHmmss", "yyyy-MM-dd (EEE) HH-mm-ss");
		// The formatted date and the duration are joined with no separator, so a jiangzuoshichang
		// of 90 ends the text with 时长：90分钟.
		aq.id(R.id.lecture_time).text(dateTime+"时长："+config.jiangzuoshichang+"分钟");
		aq.id(R.id.lecture_address).text(config.creator);
		aq.id(R.id.lecture_id).text(config.id+"");
		aq.id(R.id.lecture_description).text("简介："+config.description);
				
		return convertView;
	}
}
