/*
 * Lists lecture announcements ten at a time. The page field starts at 1, and mHeraldLectureList
 * collects every page received. The first good response creates the adapter over that shared list
 * and adds a "more" footer. Clicking the footer raises page and requests the next page, whose
 * response comes back into heraldMessageCallback again. A page with fewer than ten items removes
 * the footer, which ends the paging.
 */
package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.HeraldMessageArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.HeraldLectureList;
import com.cyrivia.nlcreader.models.opac.HeraldLectureListResult;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲座预告界面
 *
 */
public class LectureHeraldActivity extends NlcReadActivity {
	/**
	 * 1-based number of the last page requested. moreClicked raises it before the request, and a
	 * failed later page lowers it again, so the next click retries the same page.
	 */
	private int page;
	private HeraldMessageArrayAdapter mHeraldMessageArrayAdapter;
	/**
	 * Backing list shared with the adapter. New pages are appended in place, so
	 * notifyDataSetChanged is enough to show them.
	 */
	private List<HeraldLectureList> mHeraldLectureList;
	private LinearLayout moreLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		((MyQuery)aq.id(R.id.top_exitbutton)).clicked(this, "goback");
		
		if(NlcReaderApplication.pushId!=-1){
			int pushid = getIntent().getIntExtra("notifId", 0);

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(pushid);
		}
		
		page = 1;
		mHeraldLectureList = new ArrayList<HeraldLectureList>();
		RemoteApi.gainHeraldMessage(aq, page, 10, this, "heraldMessageCallback");
		
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_lecture_herald;
	}

	
	public void heraldMessageCallback(String url,HeraldLectureListResult heraldLectureListResult,AjaxStatus statu){
		// Failure means a null result, null items, or an empty first page. An empty later page is
		// not a failure: it adds nothing and, being under ten items, removes the footer. For
		// example, if page 3 fails, page goes back to 2, and the next click requests 3 again.
		if(heraldLectureListResult==null ||heraldLectureListResult.items==null || (heraldLectureListResult.items.size()==0&&page==1)){
			ActivityUtil.showToast(this, "数据获取失败");
			if(page>1){
				page--;
			}
		}else{
			mHeraldLectureList.addAll(heraldLectureListResult.items);
			// The adapter and footer are created once, on the first successful page. The footer is
			// added before the adapter is set, which older ListView versions require.
			if(mHeraldMessageArrayAdapter==null && page==1){
				moreLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listview_button, null);
				new MyQuery(moreLayout).id(R.id.listview_button).clicked(this,"moreClicked");
				aq.id(R.id.listView_herald).getListView().addFooterView(moreLayout);
				mHeraldMessageArrayAdapter = new HeraldMessageArrayAdapter(this, mHeraldLectureList);
				aq.id(R.id.listView_herald).adapter(mHeraldMessageArrayAdapter).itemClicked(this,"heraldItemClicked");
			}
			// For example, if the first page returns 7 items, the footer is added above and
			// removed at once, since no further page is expected.
			if(heraldLectureListResult.items.size()<10){
				aq.id(R.id.listView_herald).getListView().removeFooterView(moreLayout);
			}
			mHeraldMessageArrayAdapter.notifyDataSetChanged();
		}
	}
	
	public void moreClicked(View v){
		page++;
		RemoteApi.gainHeraldMessage(aq, page, 10, this, "heraldMessageCallback");
	}
	
	public void heraldItemClicked(AdapterView<?> parent, View view,
			int position, long id){
	}
}
