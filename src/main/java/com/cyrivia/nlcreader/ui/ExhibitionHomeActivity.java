/*
 * Shows a paged catalogue of exhibitions in one of three tabs, either as a grid or as a list, both
 * backed by the shared exhibitionllist. onCreate asks for page 1 of the recommended tab. Each
 * request goes through RemoteApi.getExhibition and names getExhibitionCallBack as its callback,
 * which appends the returned items to the list. Grid mode marks that more pages exist with a
 * trailing Exhibition whose title is empty, while list mode replaces that marker with a footer
 * button, and the view-switch methods convert one form into the other. The page and mark fields
 * decide which page and category a load-more request asks for, and a tab change resets both.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.cyrivia.nlcreader.adapter.SimplerItemAdapter;
import com.cyrivia.nlcreader.adapter.SimplerItemLAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.models.opac.ExhibitionItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 展览首页
 *
 */
@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class ExhibitionHomeActivity extends NlcReadActivity {

	// Backing data for both adapters; in grid mode it may end with an empty-titled placeholder
	// entry.
	private List<Exhibition> exhibitionllist;
	private GridView gridView;
	private ListView listview;
	// Page last requested for the current tab; it is raised before each load-more request and
	// stepped back when that request fails.
	private int page = 1;
	private int mark = 1;// 推荐展览1，进期展览2，往期展览3
	private SimplerItemAdapter gridAdapter;
	private SimplerItemLAdapter listAdapter;
	private View gridViewLayout;
	private Button footbtn;
	private View footView;
	// True while the grid is shown; the callback and both switch methods branch on it to choose
	// between the placeholder entry and the footer.
	private boolean showGrid = true;

	// Footer-button handler for list mode: requests the next page of the tab that mark names, and
	// a mark outside 1-3 sends nothing but still raises page.
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			page++;
			if (mark == 1) {
				RemoteApi.getExhibition(aq, page, "recomment",
						ExhibitionHomeActivity.this, "getExhibitionCallBack");
			}
			if (mark == 2) {
				RemoteApi.getExhibition(aq, page, "recent",
						ExhibitionHomeActivity.this, "getExhibitionCallBack");
			}
			if (mark == 3) {
				RemoteApi.getExhibition(aq, page, "history",
						ExhibitionHomeActivity.this, "getExhibitionCallBack");
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyQuery) aq.id(R.id.gridViewBtn)).clicked(this, "gridViewBtnClick");
		((MyQuery) aq.id(R.id.listViewBtn)).clicked(this, "listViewBtnClick");
		((MyQuery) aq.id(R.id.gridViewBtn))
				.background(R.drawable.grid_selected);
		((MyQuery) aq.id(R.id.listViewBtn)).background(R.drawable.list_normal);
		// A notification is cancelled only when a push id has been recorded, using the id the
		// launching intent carried under "notifId", or 0 when that extra is absent.
		if (NlcReaderApplication.pushId != -1) {
			int pushid = getIntent().getIntExtra("notifId", 0);
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(pushid);
		}
		gridView = (GridView) findViewById(R.id.zhanlanGrid);
		// A transparent selector means a tapped cell draws no highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		((MyQuery) aq.id(R.id.backbtn)).clicked(this, "goback");

		exhibitionllist = new ArrayList<Exhibition>();
		gridAdapter = new SimplerItemAdapter(
				ExhibitionHomeActivity.this, R.layout.exhibition_gridview_item,
				exhibitionllist);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(myItemListener);
		((MyQuery) aq.id(R.id.tuijianzhanlan)).clicked(this,
				"tujianZhanlan");
		((MyQuery) aq.id(R.id.jinqizhanlan)).clicked(this, "jinqiZhanlan");
		((MyQuery) aq.id(R.id.wangqizhanlan)).clicked(this,
				"wangqiZhanlan");
		((MyQuery) aq.id(R.id.tuijianzhanlan)).background(R.drawable.tab21a);
		gridViewLayout = findViewById(R.id.gridViewLayout);
		listview = (ListView) findViewById(R.id.zhanlanList);
		// First load is page 1 of the recommended tab, matching the initial tab background and
		// page = 1.
		RemoteApi.getExhibition(aq, 1, "recomment", this,
				"getExhibitionCallBack");
	}

	// Switches from the list to the grid; it does nothing when the grid is already shown.
	public void gridViewBtnClick(View v) {

		if (!showGrid) {
			showGrid = !showGrid;
			((MyQuery) aq.id(R.id.gridViewBtn))
					.background(R.drawable.grid_selected);
			((MyQuery) aq.id(R.id.listViewBtn))
					.background(R.drawable.list_normal);
			listview.setVisibility(View.GONE);
			// A footer means more pages exist, so it is turned back into the empty placeholder at
			// the end of the data, which the grid shows as its load-more cell.
			if (listview.getFooterViewsCount() > 0) {
				exhibitionllist.add(new Exhibition());
				listview.removeFooterView(footView);
			}
			gridViewLayout.setVisibility(View.VISIBLE);
			gridAdapter.notifyDataSetChanged();
		}

	}

	// Switches from the grid to the list; changeView also calls it, after forcing showGrid to
	// true, to rebuild the list around new data.
	public void listViewBtnClick() {
		if (showGrid) {
			showGrid = !showGrid;
			((MyQuery) aq.id(R.id.gridViewBtn))
					.background(R.drawable.grid_normal);
			((MyQuery) aq.id(R.id.listViewBtn))
					.background(R.drawable.list_selected);
			listview.setVisibility(View.VISIBLE);
			gridViewLayout.setVisibility(View.GONE);
			// An empty title on the last entry marks the grid's placeholder, which is removed from
			// the data and replaced by a footer button. The adapter is cleared before
			// addFooterView because older ListView versions reject a footer added after an adapter
			// is set.
			if (!exhibitionllist.isEmpty() && ActivityUtil.isEmpty(exhibitionllist.get(
					exhibitionllist.size() - 1).title)) {
				footView = getLayoutInflater().inflate(R.layout.listview_foot,
						null);
				footbtn = (Button) footView.findViewById(R.id.footbtn);
				footbtn.setOnClickListener(listener);
				listview.setAdapter(null);
				listview.addFooterView(footView);
				exhibitionllist.remove(exhibitionllist.size() - 1);
			}
			// A fresh adapter is built each time, so it wraps whatever list exhibitionllist
			// currently refers to.
			listAdapter = new SimplerItemLAdapter(
					ExhibitionHomeActivity.this, R.layout.exhibition_item,
					exhibitionllist);
			listview.setOnItemClickListener(myItemListener);
			listview.setAdapter(listAdapter);
		}
	}

	public void liebiaobtn(View v) {
		ActivityUtil.gotoActivity(ExhibitionHomeActivity.this,
				ExibitionListActivity.class, aq.id(R.id.title).getText()
						.toString());
	}

	// Resets the data for the tab in mark, restyles the tabs and title, and requests the given
	// page of the given category.
	private void changeView(int page, String request) {
		// The callback appends into exhibitionllist, so the adapters are rebuilt below around
		// the new list.
		exhibitionllist.clear();
		exhibitionllist = new ArrayList<Exhibition>();
		// Highlights the selected tab and resets the other two; a mark outside 1-3 leaves all
		// backgrounds unchanged.
		switch (mark) {
		case 1:
			((MyQuery) aq.id(R.id.tuijianzhanlan)).background(R.drawable.tab21a);
			((MyQuery) aq.id(R.id.jinqizhanlan)).background(R.drawable.tab22);
			((MyQuery) aq.id(R.id.wangqizhanlan)).background(R.drawable.tab23);
			break;
		case 2:
			((MyQuery) aq.id(R.id.tuijianzhanlan)).background(R.drawable.tab21);
			((MyQuery) aq.id(R.id.wangqizhanlan)).background(R.drawable.tab23);
			((MyQuery) aq.id(R.id.jinqizhanlan)).background(R.drawable.tab22a);
			break;
		case 3:
			((MyQuery) aq.id(R.id.tuijianzhanlan)).background(R.drawable.tab21);
			((MyQuery) aq.id(R.id.jinqizhanlan)).background(R.drawable.tab22);
			((MyQuery) aq.id(R.id.wangqizhanlan)).background(R.drawable.tab23a);
			break;
		}

		RemoteApi.getExhibition(aq, page, request,
				ExhibitionHomeActivity.this, "getExhibitionCallBack");
		gridAdapter = new SimplerItemAdapter(
				ExhibitionHomeActivity.this, R.layout.exhibition_gridview_item,
				exhibitionllist);
		gridView.setAdapter(gridAdapter);
		// The header title copies the selected tab button's text; any mark other than 1 or 2 picks
		// the third button.
		aq.id(R.id.title).text(((Button) findViewById(mark == 1 ? R.id.tuijianzhanlan : mark == 2 ? R.id.jinqizhanlan : R.id.wangqizhanlan)).getText());
		// In list mode the list is rebuilt over the new list, with its footer, as on switching to it.
		if (!showGrid) {
			listview.removeFooterView(footView);
			// The added empty entry lets listViewBtnClick find a placeholder and put the footer
			// back.
			exhibitionllist.add(new Exhibition());
			showGrid = true;
			listViewBtnClick();
		}
	}

	// Every tab handler resets page to 1 before calling changeView with its own category string.
	public void tujianZhanlan(View v) {
		page = 1;
		mark = 1;
		changeView(page, "recomment");
	}

	public void jinqiZhanlan(View v) {
		page = 1;
		mark = 2;
		changeView(page, "recent");
	}

	public void wangqiZhanlan(View v) {
		page = 1;
		mark = 3;
		changeView(page, "history");
	}

	public void getExhibitionCallBack(String url, ExhibitionItems ebti,
			AjaxStatus status) {

		// A failed load-more rolls page back so the next try asks for the same page. For example,
		// a failed request for page 2 leaves page at 1, and the next tap asks for 2 again. Page
		// never drops below 1.
		if (ebti == null && page > 1) {
			page--;
		}
		// In grid mode a page of at least 10 items ends with an empty Exhibition that acts as the
		// "load more" cell; it is dropped here so the next page's items follow the real ones, and
		// kept after a failure for a retry.
		if (showGrid) {
			if (ebti == null) {
				ActivityUtil.alert(ExhibitionHomeActivity.this, "提示", "数据获取失败");
			} else {
				if (exhibitionllist.size() > 0) {
					exhibitionllist.remove(exhibitionllist.size() - 1);
				}
				exhibitionllist.addAll(ebti.items);
				// Ten or more items are taken to mean more may follow. For example, 10 items give
				// 11 cells ending in the placeholder, while 7 items end the data with no
				// placeholder.
				if (ebti.items.size() >= 10) {
					Exhibition exhibition = new Exhibition();
					exhibitionllist.add(exhibition);
				}
				gridAdapter.notifyDataSetChanged();
			}
		} else {
			if (ebti == null) {
				ActivityUtil.alert(ExhibitionHomeActivity.this, "提示", "数据获取失败");
			} else {
				exhibitionllist.addAll(ebti.items);
				// A page shorter than 10 is treated as the last one, so the load-more footer goes
				// away.
				if (ebti.items.size() < 10) {
					listview.removeFooterView(footView);
				}
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// Shared by the grid and the list: a tap on the placeholder loads the next page, and any other
	// tap opens that exhibition's details.
	AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Positions past the data, such as a list footer row, are ignored.
			if (arg2 >= exhibitionllist.size()) {
				return;
			}
			if (ActivityUtil.isEmpty(exhibitionllist.get(arg2).title)) {
				page++;
				if (mark == 1) {
					RemoteApi.getExhibition(aq, page, "recomment",
							ExhibitionHomeActivity.this,
							"getExhibitionCallBack");
				}
				if (mark == 2) {
					RemoteApi.getExhibition(aq, page, "recent",
							ExhibitionHomeActivity.this,
							"getExhibitionCallBack");
				}
				if (mark == 3) {
					RemoteApi.getExhibition(aq, page, "history",
							ExhibitionHomeActivity.this,
							"getExhibitionCallBack");
				}
			} else {
				Intent in = new Intent(ExhibitionHomeActivity.this,
						ExhibitionDetailActivity.class);
				// The chosen exhibition is handed over through a static application field, not
				// through the intent.
				NlcReaderApplication.mExhibition = (Exhibition) exhibitionllist
						.get(arg2);
				startActivity(in);
			}
		}

	};

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_exhibition_home;
	}
}
