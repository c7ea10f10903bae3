/*
 * Shows downloadable apps by category: a horizontal strip of categories on top and a paged list of
 * apps below, filled in ten at a time. onCreate asks RemoteApi for the categories, and
 * appDownloadfenleiCallback then selects the first one and asks for its first page. A tap on a
 * category or on the list footer sends a new list request, and every reply goes to
 * appDownloadlistCallback. page, fenLeiMark and appDownLoadItemslist are shared by these callbacks
 * and listeners, and they decide which request is made next and how its reply is merged. onResume
 * refreshes the app data on a worker thread and then redraws the list through handler.
 */
package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.AppDownLoadAdapter;
import com.cyrivia.nlcreader.adapter.DownLoadGVadapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.AppDownLoadItems;
import com.cyrivia.nlcreader.models.opac.AppDownLoadItemsList;
import com.cyrivia.nlcreader.models.opac.DownLoadItemsList;
import com.cyrivia.nlcreader.models.opac.DownLoaditems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.taptwo.android.widget.HorizontalListView;

public class DownloadListActivity extends NlcReadActivity{
	
	/**
	 * The 1-based page of the current category that was last requested. It goes back to 1 on a
	 * category switch and goes up by one for each "load more".
	 */
	private int page = 1;
	/**
	 * Id of the selected category, kept so that "load more" requests stay in that category.
	 */
	private long fenLeiMark;
	private ImageView imgselect;
	private HorizontalListView hListView;
	private List<DownLoaditems> downLoaditemslist;
	private DownLoadGVadapter downloadAdapter;
	private ListView lv;
	private Button footbtn;
	private AppDownLoadAdapter adla;
	private FinalDb db;
	private View footView;
	/**
	 * The rows the list adapter shows. Pages are appended to this one list, so it must be cleared
	 * whenever page goes back to 1.
	 */
	private List<AppDownLoadItems> appDownLoadItemslist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((MyQuery)this.aq.id(R.id.backbtn)).clicked(this, "goback");
		// 获取当前推送ID
		if(NlcReaderApplication.pushId != -1){
			int pushid = getIntent().getIntExtra("notifId", 0);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(pushid);
		}
		
		imgselect = (ImageView) findViewById(R.id.imgselect);
		hListView = (HorizontalListView) findViewById(R.id.gvtop);
		appDownLoadItemslist = new ArrayList<AppDownLoadItems>();
		footView = getLayoutInflater().inflate(R.layout.listview_foot, null);
		lv = (ListView) findViewById(R.id.AppList);
		footbtn = (Button) footView.findViewById(R.id.footbtn);
		footbtn.setOnClickListener(myListener);
		this.db = FinalDb.create(this, true);
		// The callback is named by a string, so renaming appDownloadfenleiCallback breaks the
		// reply.
		RemoteApi.appDownloadfenlei(this.aq, this,"appDownloadfenleiCallback");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// getAllappinfo runs off the UI thread, and the adapter may only be touched on the UI
		// thread, so the redraw is posted to handler afterwards.
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				getAllappinfo();
				handler.sendEmptyMessage(0);
			}
		};
		Thread thread = new Thread(run);
		thread.start();
	}
	
	/**
	 * The handler is created along with the activity, so its messages are handled on the main
	 * thread. adla stays null until the first page arrives, so a message that comes earlier is
	 * ignored.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(adla != null)
				adla.notifyDataSetChanged();
			return false;
		}
	});
	
	/**
	 * A null list means the request failed; an empty list means there are no categories. In either
	 * case no app list is requested.
	 */
	public void appDownloadfenleiCallback(String url,DownLoadItemsList downloaditems,AjaxStatus status){
		if(downloaditems == null){
			ActivityUtil.alert(DownloadListActivity.this, "提示", "数据获取失败");
		}else{
			if(downloaditems.items == null || downloaditems.items.size() == 0 ){
				ActivityUtil.alert(DownloadListActivity.this, "提示", "当前无下载信息!");
			}else{
				downLoaditemslist = downloaditems.items;
				downloadAdapter = new DownLoadGVadapter(DownloadListActivity.this,
						downLoaditemslist);
				hListView.setAdapter(downloadAdapter);
				hListView.setOnItemClickListener(fenLeiListener);
				// 默认显示第一个分类，加载更多时沿用该分类
				fenLeiMark = downLoaditemslist.get(0).id;
				RemoteApi.appDownloadlist(this.aq, downLoaditemslist.get(0).id, page,
						10, "android",DownloadListActivity.this,"appDownloadlistCallback");
			}
		}
	}
	
	AdapterView.OnItemClickListener fenLeiListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			// A switch starts over at page 1 with an empty list, so rows from the old category are
			// not mixed into the new one.
			page = 1;
			appDownLoadItemslist.clear();
			// currentposition lets the strip adapter highlight the tapped category before the
			// reply arrives.
			downloadAdapter.currentposition = position;
			downloadAdapter.notifyDataSetChanged();
			fenLeiMark = downLoaditemslist.get(position).id;
			RemoteApi.appDownloadlist(aq, fenLeiMark, page, 10,
					"android",DownloadListActivity.this,"appDownloadlistCallback");
		}
	};
	
	/**
	 * Replies are told apart only by page. For example, if page 3 was requested and the reply is
	 * null, page drops back to 2, so the next footer tap asks for page 3 again.
	 */
	public void appDownloadlistCallback(String url,AppDownLoadItemsList adlil,AjaxStatus status){
		if(adlil == null){
			if(page > 1)
				page--;
			ActivityUtil.alert(DownloadListActivity.this, "提示", "数据获取失败");
		}else{
			// An empty reply is treated as "nothing to show" only on page 1. An empty later page
			// goes to the append branch, where it adds nothing and takes away the footer.
			if(adlil.items == null || (adlil.items.size() == 0 && page == 1)){
				appDownLoadItemslist.clear();
				if(adla != null)
					adla.notifyDataSetChanged();
				ActivityUtil.alert(DownloadListActivity.this, "提示", "当前无下载信息!");
			}else{
				appDownLoadItemslist.addAll(adlil.items);
				if (page == 1) {
					// The footer is added before setAdapter, once, also after a category switch.
					lv.removeFooterView(footView);
					lv.addFooterView(footView);
					adla = new AppDownLoadAdapter(aq, this.getApplicationContext(), R.layout.xiangguanxiazai_shipeiqi, appDownLoadItemslist,this);
					// The adapter is made only on page 1. Later pages reuse it, because they
					// append to the same list object.
					lv.setAdapter(adla);
				} 
				// A short page is taken as the last page. For example, 7 items (fewer than 10)
				// means there are no more, so the "load more" footer is taken away.
				if(adlil.items.size() < 10 ){   
					lv.removeFooterView(footView);
				}
				adla.notifyDataSetChanged();
			}
		}
	}
	
	View.OnClickListener myListener = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			
			// The page number is advanced before the request and is rolled back in the callback if
			// the request fails. The request reuses fenLeiMark, so "load more" stays in the current
			// category.
			page++;
			RemoteApi.appDownloadlist(aq, fenLeiMark, page, 10,
					"android",DownloadListActivity.this,"appDownloadlistCallback");
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
	
	@Override
	protected int getLayoutResid() {
		return R.layout.activity_download_list;
	}

}
