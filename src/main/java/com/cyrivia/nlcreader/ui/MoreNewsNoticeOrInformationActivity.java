/*
 * Paged list of news or notice items whose type comes from the intent extra param. onCreate starts
 * at page 1 with 10 items per page and calls init. init asks RemoteApi for that page and has it
 * report back to newsListsCallback by name. The callback appends each page to newsMinuteList and
 * builds the footer button and adapter on the first page. Tapping the footer moves page forward
 * and calls init again.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.adapter.NewsInformationMainArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.ContentexpList;
import com.cyrivia.nlcreader.models.opac.ContentexpListItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class MoreNewsNoticeOrInformationActivity extends NlcReadActivity {

	private String acceptValue;
	private NewsInformationMainArrayAdapter moreNewsAdapter;
	// more的分页相关属性
	private int page;
	private int pagesize;
	private LinearLayout more;
	
	private List<ContentexpList> newsMinuteList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acceptValue = getIntent().getStringExtra("param");
		page = 1;
		pagesize = 10;
		newsMinuteList = new ArrayList<ContentexpList>();
		
		// acceptValue is matched against NewsInformationMainActivity.NEWSTYPE to choose the
		// header; any other value keeps the layout's own text.
		if (NewsInformationMainActivity.NEWSTYPE[0].equals(acceptValue)) {
			((MyQuery) aq.id(R.id.layout_newsornotice_textview)).text("国图公告");
		}else if (NewsInformationMainActivity.NEWSTYPE[1].equals(acceptValue)) {
			((MyQuery) aq.id(R.id.layout_newsornotice_textview)).text("国图新闻");
		}
		
		init(page,pagesize);
	}

	private void init(int page,int pagesize) {
		// Without a param extra no request is made; only a toast is shown.
		if (TextUtils.isEmpty(acceptValue)) {
			ActivityUtil.showToast(aq.getContext(), "数据传递失败！请重试!");
		} else {
			RemoteApi.contentexpList(aq, page, pagesize, acceptValue, this, "newsListsCallback");
		}
	}
	
	public void newsListsCallback(String url, ContentexpListItems contentItems,
			AjaxStatus status) {
		if (contentItems != null
				&& contentItems.totalResult != 0){
			
			List<ContentexpList> tempList = contentItems.items;
			newsMinuteList.addAll(tempList);
			// The footer and adapter are created once, on the first successful page; later pages
			// reuse them and only notify the adapter. The footer is added before the adapter is
			// set, which older ListView versions require.
			if (page == 1 ) {
				more = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.listview_button, null);		
				TextView moreButton = (TextView) more
						.findViewById(R.id.listview_button);
				moreButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						page++;
						init(page,pagesize);
					}
				});	
				aq.id(R.id.listview_more_news_ornotice).getListView().addFooterView(more);
				moreNewsAdapter = new NewsInformationMainArrayAdapter(aq.getContext(), R.layout.news_information_list, newsMinuteList);
				aq.id(R.id.listview_more_news_ornotice).adapter(moreNewsAdapter).itemClicked(this, "newsOrNoticeItemClicked");
			}
			
			// A page shorter than 10 items is taken as the last one, and the load-more footer is
			// removed; 10 matches the page size set in onCreate.
			if (tempList.size() < 10 || tempList.size()==0) {
				aq.id(R.id.listview_more_news_ornotice).getListView().removeFooterView(more);
			}
			moreNewsAdapter.notifyDataSetChanged();
		}else{
			// A failed load rolls page back, so the next tap asks for the same page again. For
			// example, if page 2 fails, page returns to 1 and the next tap requests page 2.
			if (page > 1) {
				page--;
			}
			ActivityUtil.showToast(aq.getContext(), "国图公告数据读取失败!");
		}
	}
	
	public void newsOrNoticeItemClicked(AdapterView<?> parent, 
							final View view, int position, long id) {
		ArrayList<String> transmitValue = new ArrayList<String>();
		// The detail screen receives four values in this order: the detail URL built from the item
		// id, the title, the time and the source.
		transmitValue.add(ServerConfig.host() + "/api2/contentexp/detail?id="+newsMinuteList.get(position).id);
		transmitValue.add(newsMinuteList.get(position).title);
		transmitValue.add(newsMinuteList.get(position).time);
		transmitValue.add(newsMinuteList.get(position).source);
		ActivityUtil.gotoActivity(aq.getContext(), NewsDetailActivity.class, transmitValue);
	}

	@Override
	protected void onStart() {
		super.onStart();
		((MyQuery) aq.id(R.id.button_more_news_ornotice_back)).clicked(this,"goback");
	}


	@Override
	protected int getLayoutResid() {
		return R.layout.activity_more_news_ornotice;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		
	}
}
