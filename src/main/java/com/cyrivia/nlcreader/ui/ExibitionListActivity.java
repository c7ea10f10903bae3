/*
 * Lists exhibitions of one category in a paged ListView, chosen by the title string passed as the
 * "param" extra, and opens the detail screen for a tapped row. Each page is fetched through
 * RemoteApi and appended by getExhibitionCallBack. A footer button asks for the next page, and it
 * is removed once a page comes back short.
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
import com.cyrivia.nlcreader.adapter.SimplerItemLAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.models.opac.ExhibitionItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 展览的列表页面
 */
public class ExibitionListActivity extends NlcReadActivity{
	private ListView lv;
	private View footView;
	private Button footbtn;
	private List<Exhibition> exhibitionllist;
	private SimplerItemLAdapter adapter;
	/**
	 * Category chosen in onCreate: 1 recomment, 2 recent, 3 history; it stays 0 when the param
	 * matches no label, and then nothing is ever requested.
	 */
	private int mark=0;
	/**
	 * Last page number requested; page 1 is fetched in onCreate.
	 */
	private int i=1;
	android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The page number is advanced before the request and rolled back by the callback if
			// the fetch fails, so pressing again retries the same page.
			i=i+1;
			if(mark==1){
				RemoteApi.getExhibition(aq, i, "recomment", ExibitionListActivity.this, "getExhibitionCallBack");
			}
			if(mark==2){
				RemoteApi.getExhibition(aq, i, "recent", ExibitionListActivity.this, "getExhibitionCallBack");
			}
			if(mark==3){
				RemoteApi.getExhibition(aq, i, "history", ExibitionListActivity.this, "getExhibitionCallBack");
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent in=new Intent(ExibitionListActivity.this, ExhibitionDetailActivity.class);
			// The selected exhibition reaches the detail screen through a static field on the
			// application, not through the intent.
			NlcReaderApplication.mExhibition=exhibitionllist.get(arg2);
			startActivity(in);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv=(ListView) findViewById(R.id.zhanlanList);
		aq.id(R.id.backbtn).clicked(this, "goback");
		footView=getLayoutInflater().inflate(R.layout.listview_foot, null);
		footbtn=(Button) footView.findViewById(R.id.footbtn);
		footbtn.setOnClickListener(listener);
		exhibitionllist=new ArrayList<Exhibition>();
		adapter=new SimplerItemLAdapter(this, R.layout.exhibition_item,exhibitionllist);
		lv.addFooterView(footView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(myItemListener);
		getIntent().getStringExtra("param");
		aq.id(R.id.title).text(getIntent().getStringExtra("param"));
		// Each label maps to the server category that the footer button reuses for later pages.
		if("推荐展览".equals(getIntent().getStringExtra("param"))){
			RemoteApi.getExhibition(aq, 1, "recomment", this, "getExhibitionCallBack");
			mark=1;
		}
		if("近期展览".equals(getIntent().getStringExtra("param"))){
			RemoteApi.getExhibition(aq, 1, "recent", this, "getExhibitionCallBack");
			mark=2;
		}
		if("往期展览".equals(getIntent().getStringExtra("param"))){
			RemoteApi.getExhibition(aq, 1, "history", this, "getExhibitionCallBack");
			mark=3;
		}
	}
	
	public void getExhibitionCallBack(String url, ExhibitionItems ebti,AjaxStatus status){
		if(ebti==null){
			i=i-1;
			ActivityUtil.alert(this, "提示", "数据读取失败");
		}else{
			// Pages are taken to hold ten rows; a page with fewer, such as 7, is the last, so the
			// footer goes away and no further page can be requested.
			if(ebti.items.size()<10||ebti.items.size()==0)
				lv.removeFooterView(footView);
			exhibitionllist.addAll(ebti.items);
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.exibition_list_activity;
	}
};
