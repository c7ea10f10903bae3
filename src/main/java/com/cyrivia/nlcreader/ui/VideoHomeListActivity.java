/*
 * Shows one lecture category as a plain list, chosen by the "param" extra matching one of three
 * category titles, which sets mark and requests page 1. A footer button requests the next page i,
 * and lecturelistCallback appends each result and removes the footer on a short page or on
 * failure. Tapping a lecture stores it in NlcReaderApplication.lectureList and opens
 * VideoDetailActivity. When param matches no title, mark stays 0 and neither onCreate nor the
 * footer sends any request.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.SimplerItemJiangZuoAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.models.opac.LectureListResult;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoHomeListActivity extends NlcReadActivity{
	private List<LectureList> LectureListlist;
	private ListView lv;
	private SimplerItemJiangZuoAdapter sia;
	/**
	 * Number of the last requested page, starting at 1.
	 */
	private int i = 1;
	/**
	 * 0 until param matches a category; 1, 2 or 3 select "recomment", "recent" or "history".
	 */
	private int mark=0;
	private View footView;
	private Button footbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv = (ListView)findViewById(R.id.jiangzuoList);
		aq.id(R.id.backbtn).clicked(this, "goback");
		LectureListlist = new ArrayList<LectureList>();
		sia = new SimplerItemJiangZuoAdapter(this,R.layout.video_item,LectureListlist);
		lv.setAdapter(sia);
		lv.setOnItemClickListener(myItemListener);
		footView = getLayoutInflater().inflate(R.layout.listview_foot, null);
		footbtn = (Button) footView.findViewById(R.id.footbtn);
		footbtn.setOnClickListener(listener);
		lv.addFooterView(footView);
		// The title first shows param as given; a matching branch below sets the same text again.
		aq.id(R.id.title).text(getIntent().getStringExtra("param"));
		if("推荐讲座".equals(getIntent().getStringExtra("param"))){
			aq.id(R.id.title).text("推荐讲座");
			RemoteApi.lecturelist(aq, 1, "recomment", this, "lecturelistCallback");
			mark =1;
		}
		if("近期讲座".equals(getIntent().getStringExtra("param"))){
			aq.id(R.id.title).text("近期讲座");
			RemoteApi.lecturelist(aq, 1, "recent", this, "lecturelistCallback");
			mark =2;
		}
		if("往期讲座".equals(getIntent().getStringExtra("param"))){
			aq.id(R.id.title).text("往期讲座");
			RemoteApi.lecturelist(aq, 1, "history", this, "lecturelistCallback");
			mark =3;
		}
		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// i is advanced before the request and not stepped back on failure; the failure path
			// removes the footer, so no further page is asked for.
			i++;
			if(mark ==1){
				RemoteApi.lecturelist(aq, i, "recomment", VideoHomeListActivity.this, "lecturelistCallback");
			}
			if(mark ==2){
				RemoteApi.lecturelist(aq, i, "recent", VideoHomeListActivity.this, "lecturelistCallback");
			}
			if(mark ==3){
				RemoteApi.lecturelist(aq, i, "history", VideoHomeListActivity.this, "lecturelistCallback");
			}
		}
	};
	AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
        	LectureList lectureList = LectureListlist.get(position);
    		// The detail screen reads the tapped lecture from this shared field.
    		NlcReaderApplication.lectureList = lectureList;
    		Intent in=new Intent(VideoHomeListActivity.this,VideoDetailActivity.class);
            startActivity(in);
        }
    };

	@Override
	protected int getLayoutResid() {
		return R.layout.video_list_activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void lecturelistCallback(String url, LectureListResult llr, AjaxStatus status){
		if (llr == null) {
			ActivityUtil.alert(this, "提示", "数据获取失败");
			// On failure the footer is removed, so this screen loads no further pages.
			lv.removeFooterView(footView);
		} else {
			// A result with null items appends nothing and keeps the footer.
			if(llr.items!=null){
				// Fewer than 10 items marks the last page, e.g. 6 items hide the footer while 10
				// keep it.
				if(llr.items.size()<10 ||  llr.items.size()==0)
					lv.removeFooterView(footView);
				for (LectureList ex : llr.items) {
					LectureListlist.add(ex);
				}
				sia.notifyDataSetChanged();
			}
		}
	}

}
