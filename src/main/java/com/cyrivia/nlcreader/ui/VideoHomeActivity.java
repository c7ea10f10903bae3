/*
 * Lecture browsing screen with three categories chosen by mark (1 "recomment", 2 "recent", 3
 * "history"), shown either as a grid or as a list over the one shared lectureListlist. Pages are
 * fetched with RemoteApi.lecturelist, which calls lecturelistCallback by name; page holds the last
 * requested page of the current category. In grid mode a LectureList with an empty title at the
 * end serves as the load-more cell; in list mode that cell is replaced by a footer button, and
 * switching views converts one into the other. The grid starts hidden while showGrid is true, so
 * the first result calls listViewBtnClick and the screen opens in list mode.
 */
package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.SimplerItemJiangZuoAdapter;
import com.cyrivia.nlcreader.adapter.SimplerItemJiangZuoGAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.models.opac.LectureListResult;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoHomeActivity extends NlcReadActivity{

	private GridView gridView;
	private ListView listview;
	private View gridViewLayout;
	private SimplerItemJiangZuoGAdapter gridAdapter;
	private SimplerItemJiangZuoAdapter listAdapter;
	private List<LectureList> lectureListlist;
	/**
	 * Last requested page of the current category; reset to 1 on a tab change and stepped back
	 * when a request fails.
	 */
	private int page=1;
	/**
	 * 1, 2 or 3 selects the request type "recomment", "recent" or "history"; any other value
	 * requests nothing.
	 */
	private int mark = 1;
	/**
	 * True while the grid branch of lecturelistCallback applies; the view buttons flip it.
	 */
	private boolean showGrid=true;
	private View footView;
	private Button footbtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.backbtn).clicked(this, "goback");
		aq.id(R.id.gridViewBtn).clicked(this, "gridViewBtnClick");
		aq.id(R.id.listViewBtn).clicked(this, "listViewBtnClick");
		aq.id(R.id.gridViewBtn).background(R.drawable.grid_normal);
		aq.id(R.id.listViewBtn).background(R.drawable.list_selected);
		if(NlcReaderApplication.pushId != -1){
			int pushid = getIntent().getIntExtra("notifId", 0);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(pushid);
		}
		gridView = (GridView)findViewById(R.id.jiangzuoGridView);
		// A fully transparent selector, so tapped grid cells show no highlight.
		gridView.setSelector(new ColorDrawable(0));
		lectureListlist = new ArrayList<LectureList>();
		// Both adapters read the same list object, so replacing lectureListlist requires building
		// new adapters, as changeView does.
		gridAdapter = new SimplerItemJiangZuoGAdapter(this,R.layout.video_gridview_item,lectureListlist);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(myItemListener);
		
		gridViewLayout = findViewById(R.id.gridViewLayout);
		listview = (ListView)findViewById(R.id.jiangzuoList);
		gridViewLayout.setVisibility(View.GONE);
		aq.id(R.id.tuijianjiangzuo).clicked(this, "tujianjiangzuo");
		aq.id(R.id.jinqijiangzuo).clicked(this, "jinqijiangzuo");
		aq.id(R.id.wangqijiangzuo).clicked(this, "wangqijiangzuo");
		aq.id(R.id.tuijianjiangzuo).background(R.drawable.tab32a);
		RemoteApi.lecturelist(aq, page, "recomment", this, "lecturelistCallback");
	}
	@Override
	protected int getLayoutResid() {
		return R.layout.activity_video_home;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void gridViewBtnClick(View view){
		if(!showGrid){
			showGrid = !showGrid;
			aq.id(R.id.gridViewBtn).background(R.drawable.grid_selected);
			aq.id(R.id.listViewBtn).background(R.drawable.list_normal);
			
			// A footer means more pages may exist, so it turns back into a placeholder cell at the
			// end of the grid.
			if(listview.getFooterViewsCount()>0){
				//手动移除脚布局
				lectureListlist.add(new LectureList());
				listview.removeFooterView(footView);
			}
			listview.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.VISIBLE);
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	public void listViewBtnClick(){

		if(showGrid){
			showGrid = !showGrid;
			aq.id(R.id.gridViewBtn).background(R.drawable.grid_normal);
			aq.id(R.id.listViewBtn).background(R.drawable.list_selected);
			listview.setVisibility(View.VISIBLE);
			gridViewLayout.setVisibility(View.GONE);
			
			// An empty-titled last item is the load-more placeholder; it is taken out of the data
			// and shown as the footer button instead.
			if(!lectureListlist.isEmpty() && ActivityUtil.isEmpty(lectureListlist.get(lectureListlist.size()-1).title)){
				footView = getLayoutInflater().inflate(R.layout.listview_foot, null);
				footbtn = (Button) footView.findViewById(R.id.footbtn);
				footbtn.setOnClickListener(listener);
				// The old adapter is cleared and the footer added before setAdapter below; older
				// ListView versions reject addFooterView once an adapter is set.
				listview.setAdapter(null);
				listview.addFooterView(footView);
				lectureListlist.remove(lectureListlist.size()-1);
			}
			// A fresh list adapter is built over the current list object on each switch, which
			// also picks up a list replaced by changeView.
			listAdapter = new SimplerItemJiangZuoAdapter(this,R.layout.video_item,lectureListlist);
			listview.setOnItemClickListener(myItemListener);
			listview.setAdapter(listAdapter);
		}
	}
	
	/**
	 * Footer click in list mode: advances page and requests it for the current category;
	 * lecturelistCallback appends the result.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			page++;
			if(mark ==1){
				RemoteApi.lecturelist(aq, page, "recomment", VideoHomeActivity.this, "lecturelistCallback");
			}
			if(mark ==2){
				RemoteApi.lecturelist(aq, page, "recent", VideoHomeActivity.this, "lecturelistCallback");
			}
			if(mark ==3){
				RemoteApi.lecturelist(aq, page, "history", VideoHomeActivity.this, "lecturelistCallback");
			}
		}
	};
	
	AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Positions past the data, such as the list footer, are ignored.
        	if(position >= lectureListlist.size()){
        		return;
        	}
        	// an item without a title is the "load more" cell of the grid
        	if(ActivityUtil.isEmpty(lectureListlist.get(position).title)){
        		page++;
				if(mark ==1){
					RemoteApi.lecturelist(aq, page, "recomment", VideoHomeActivity.this, "lecturelistCallback");
				}
				if(mark ==2){
					RemoteApi.lecturelist(aq, page, "recent", VideoHomeActivity.this, "lecturelistCallback");
				}
				if(mark ==3){
					RemoteApi.lecturelist(aq, page, "history", VideoHomeActivity.this, "lecturelistCallback");
				}
        	}else{
        		LectureList lectureList = lectureListlist.get(position);
        		// The detail screen reads the selected lecture from this shared field instead of
        		// from the intent.
        		NlcReaderApplication.lectureList = lectureList;
        		Intent in=new Intent(VideoHomeActivity.this,VideoDetailActivity.class);
                startActivity(in);
        	}
        }
    };
	
	/**
	 * Opens the single-list screen, passing the current title text; VideoHomeListActivity matches
	 * it against the three category names.
	 */
	public void liebiaobtn(View view){
		ActivityUtil.gotoActivity(this, VideoHomeListActivity.class, aq.id(R.id.title).getText().toString());
	}

	/**
	 * Replaces the backing list so the rebuilt adapters start empty. The request always asks
	 * for page 1, and its result fills the new list through lecturelistCallback.
	 */
	private void changeView(int page, String request) {
		// Clearing first also empties the list the old adapters still hold, so nothing stale stays
		// visible before the new adapters are set.
		lectureListlist.clear();
		lectureListlist = new ArrayList<LectureList>();
		// Highlights the tab of the current mark; tab32a marks the selected one.
		switch(mark){
		case 1:
			aq.id(R.id.tuijianjiangzuo).background(R.drawable.tab32a);
			aq.id(R.id.jinqijiangzuo).background(R.drawable.tab32);
			aq.id(R.id.wangqijiangzuo).background(R.drawable.tab32);
			break;
		case 2:
			aq.id(R.id.tuijianjiangzuo).background(R.drawable.tab32);
			aq.id(R.id.jinqijiangzuo).background(R.drawable.tab32a);
			aq.id(R.id.wangqijiangzuo).background(R.drawable.tab32);
			break;
		case 3:
			aq.id(R.id.tuijianjiangzuo).background(R.drawable.tab32);
			aq.id(R.id.jinqijiangzuo).background(R.drawable.tab32);
			aq.id(R.id.wangqijiangzuo).background(R.drawable.tab32a);
			break;
		}
		RemoteApi.lecturelist(aq, 1, request, this, "lecturelistCallback");
		gridAdapter = new SimplerItemJiangZuoGAdapter(this,R.layout.video_gridview_item,lectureListlist);
		gridView.setAdapter(gridAdapter);
		// The screen title becomes the text of the selected tab button.
		aq.id(R.id.title).text(((Button) findViewById(mark == 1 ? R.id.tuijianjiangzuo : mark == 2 ? R.id.jinqijiangzuo : R.id.wangqijiangzuo)).getText());
		// In list mode the list is rebuilt over the new list, with its footer, as on switching to it.
		if(!showGrid){
			listview.removeFooterView(footView);
			// The placeholder makes listViewBtnClick install the footer for the new list, and
			// setting showGrid to true lets its branch run again.
			lectureListlist.add(new LectureList());
			showGrid = true;
			listViewBtnClick();
		}
	}
	
	public void tujianjiangzuo(View view) {
		// Each tab resets page to 1 before changeView requests the first page.
		page = 1;
		mark = 1;
		changeView(page, "recomment");
	}

	public void jinqijiangzuo(View v) {
		page = 1;
		mark = 2;
		changeView(page, "recent");
	}

	public void wangqijiangzuo(View v) {
		page = 1;
		mark = 3;
		changeView(page, "history");
	}
	
	public void lecturelistCallback(String url, LectureListResult llr, AjaxStatus status)
	{
		// A failed load moves page back so the next tap asks for the same page again; page never
		// goes below 1.
		if(llr == null && page>1){
			page--;
		}
		// In grid mode the last item is removed as the old placeholder before the new page is
		// appended; after a failure the placeholder stays for a retry.
		if(showGrid){
			if(llr == null){
				ActivityUtil.alert(this, "提示", "数据获取失败");
			}else{
				if(lectureListlist.size()>0){
					//手动移除脚布局
					lectureListlist.remove(lectureListlist.size()-1);
				}
				lectureListlist.addAll(llr.items);
				// A full page of 10 or more items may be followed by another, so a placeholder is
				// added; e.g. 10 items give 11 cells, 7 items give none and loading stops.
				if(llr.items.size()>=10){
					lectureListlist.add(new LectureList());
				}
				gridAdapter.notifyDataSetChanged();
	    		// A hidden grid means the list is on screen, as after onCreate; listViewBtnClick
	    		// then switches to list mode and turns the placeholder into the footer.
	    		if(gridViewLayout.getVisibility()==View.GONE){
	    			listViewBtnClick();
	    		}
			}
		}else{
			if(llr == null){
				ActivityUtil.alert(this, "提示", "数据获取失败");
			}else{
				lectureListlist.addAll(llr.items);
				// Fewer than 10 items marks the last page, so the load-more footer is removed.
				if(llr.items.size()<10){
					listview.removeFooterView(footView);
				}
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
