/*
 * Hosts three embedded activities (home list, category and shelf) as pages of a ViewPager, with a
 * GridView of three labels acting as the tab strip. The grid adapter's current position follows
 * the pager both when a label is tapped and when a page is swiped. The embedded activities are
 * started through the local activity manager under fixed ids, which the click listener later uses
 * to reach them and refresh them. A "param" extra equal to the shelf label opens the screen on the
 * shelf page.
 */
package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.GvAdapter;
import com.cyrivia.nlcreader.adapter.MyViewPager;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书首页，包含经典图书，在线期刊，我的书架
 * 
 */
public class BookHomeActivity extends NlcReadActivity {
	private ViewPager vp;
	private GridView gv;
	private TextView tvtital;
	private GvAdapter gvp;
	private ActivityBookHomeShell bookShell;
	public static View viewHome;
	/**
	 * Tab labels in page order; index 2 is the shelf label that the "param" extra is compared
	 * against.
	 */
	public static String strarry[] = { "经典图书", "在线期刊", "我的书架" };
	List<View> views = new ArrayList<View>();
	private String pageStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyQuery) aq.id(R.id.backbtn)).clicked(this, "goback");
		// 从通知栏点击跳转，取消该通知
		if (NlcReaderApplication.pushId != -1) {
			int pushid = this.getIntent().getIntExtra("notifId", 0);
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(pushid);
		}
		pageStr = getIntent().getStringExtra("param");
		gvp = new GvAdapter(BookHomeActivity.this, R.layout.gridview_listitem,
				strarry);
		// Marks the first label as current before the pager exists, matching the pager's starting
		// page 0.
		gvp.getcurrentPosition(0);
		gvp.notifyDataSetChanged();
		vp = (ViewPager) findViewById(R.id.vp1);
		tvtital = (TextView) findViewById(R.id.title);
		tvtital.setText("微阅书刊");
		gv = (GridView) findViewById(R.id.gv1);
		gv.setAdapter(gvp);
		gv.setSelector(new ColorDrawable(android.R.color.transparent));
		gv.setOnItemClickListener(gvlistener);
		// The ids "viewHome" and "viewshell" must match the lookups in gvlistener.
		viewHome = (View) getLocalActivityManager().startActivity("viewHome",
				new Intent(this, Activitybookhome1.class)).getDecorView();// 图书首页
		View viewcategory = (View) getLocalActivityManager().startActivity(
				"viewcategory", new Intent(this, ActivityBookHomeCategory.class))
				.getDecorView();
		View viewshell = (View) getLocalActivityManager().startActivity(
				"viewshell", new Intent(this, ActivityBookHomeShell.class))
				.getDecorView();
		// Page order must match strarry: 0 home, 1 category, 2 shelf.
		views.add(viewHome);
		views.add(viewcategory);
		views.add(viewshell);
		MyViewPager mvp = new MyViewPager(views);
		vp.setAdapter(mvp);
		// Each swipe moves the highlighted label to the newly selected page.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				gvp.getcurrentPosition(arg0);
				gvp.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Only the shelf label is recognised here; any other or missing value leaves the first
		// page showing.
		if (!TextUtils.isEmpty(pageStr) && pageStr.equals(strarry[2])) {
			gvp.getcurrentPosition(2);
			gvp.notifyDataSetChanged();
			vp.setCurrentItem(2);
		}
	}

	AdapterView.OnItemClickListener gvlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Tapping the home label reinitialises its list and tapping the shelf label reloads
			// it, while the category page is only switched to.
			if (position == 0) {
				Activitybookhome1 booklist = (Activitybookhome1) getLocalActivityManager()
						.getActivity("viewHome");
				booklist.init();
			} else if (position == 2) {
				ActivityBookHomeShell shell = (ActivityBookHomeShell) getLocalActivityManager()
						.getActivity("viewshell");
				shell.reload();
			}
			// Selection, adapter highlight and pager page are set together so all three show the
			// same index.
			gv.setSelection(position);
			gvp.getcurrentPosition(position);
			gvp.notifyDataSetChanged();
			vp.setCurrentItem(position);
		}
	};

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_home;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
