/*
 * Lists the chapters of the current exhibition (NlcReaderApplication.mExhibition) 10 at a time,
 * with a footer button that loads the next page. exhibitionChaptersCallback adds each page to the
 * static chapterslist. The first non-empty page attaches the footer and adapter, and a short page
 * removes the footer. Tapping a chapter stores its position in chapterslistArg, which
 * ZhanLanXianShiPage uses together with chapterslist to find the chapter to show. The static title
 * must be set before launch, because onCreate shows it.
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
import com.cyrivia.nlcreader.adapter.ZhanLanZhanjieAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.Chapters;
import com.cyrivia.nlcreader.models.opac.ExhibitionChapters;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 展览 - 章节列表
 * 
 * 
 */
public class ZhanLanZhangJie
		extends
			NlcReadActivity {

	private ListView zhanLanlv;
	private View footView;
	private Button footbtn;

	private ZhanLanZhanjieAdapter zhangJieAdapter;
	private long exhibition_id;
	int i = 1;
	private int page;
	private int page_size;

	/**
	 * Shared with the chapter viewer screen; it is recreated empty in each onCreate, so positions
	 * always refer to this screen's list.
	 */
	public static List<Chapters> chapterslist;

	public static int chapterslistArg;

	/*
	 * onclick foot
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The page number is advanced before the request; a failed load steps it back so the
			// next click requests the same page again.
			page++;
			RemoteApi.exhibition_chapters(aq, exhibition_id, page, page_size,
					ZhanLanZhangJie.this, "exhibitionChaptersCallback");
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyQuery) aq.id(R.id.backbtn)).clicked(this, "goback");

		((MyQuery) aq.id(R.id.title)).text(title);
		chapterslist = new ArrayList<Chapters>();

		zhanLanlv = (ListView) findViewById(R.id.zhanlanList);
		footView = getLayoutInflater().inflate(R.layout.listview_foot, null);
		footbtn = (Button) footView.findViewById(R.id.footbtn);
		footbtn.setOnClickListener(listener);

		// If no exhibition is set, exhibition_id keeps its default of 0 and that is sent in the
		// request.
		if (NlcReaderApplication.mExhibition != null) {
			exhibition_id = NlcReaderApplication.mExhibition.id;
		}

		page = 1;
		page_size = 10;
		RemoteApi.exhibition_chapters(aq, exhibition_id, page, page_size, this,
				"exhibitionChaptersCallback");
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_zhanlan_list;
	}

	public static String title;

	/**
	 * 展览章节列表Exec
	 */
	public void exhibitionChaptersCallback(String url,
			ExhibitionChapters exhibition, AjaxStatus status) {
		if (exhibition == null) {
			// Page 1 is never stepped below 1.
			if (page > 1) {
				page--;
			}
			ActivityUtil.alert(this, "提示", "数据获取失败");
		} else {
			if (exhibition.items != null) {
				// 分页处理
				if (page == 1 && exhibition.items.size() == 0) {
					ActivityUtil.showToast(this, "没有任何相匹配的数据");
					// 当结果不为空
				} else {
					/* 展览章节列表 ListView -- binding */
					chapterslist.addAll(exhibition.items);
					if (zhangJieAdapter == null && page == 1) {
						// The footer is added before setAdapter because older ListView versions
						// accept footers only before an adapter is set.
						zhanLanlv.addFooterView(footView);
						zhangJieAdapter = new ZhanLanZhanjieAdapter(this,
								chapterslist);
						zhanLanlv.setAdapter(zhangJieAdapter);
						zhanLanlv.setOnItemClickListener(myItemClickListener);
					}
					// A page with fewer than 10 items ends the list. For example, 7 items remove
					// the footer. Exactly 10 keep it, and if the next click returns 0 items the
					// footer is removed then.
					if (exhibition.items.size() < page_size) {
						zhanLanlv.removeFooterView(footView);
					}

					zhangJieAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Must be set before the next activity starts, since the viewer reads it as the index
			// into chapterslist.
			chapterslistArg = position;
			ActivityUtil.gotoActivity(ZhanLanZhangJie.this,
					ExhibitionWatchActivity.class, position);

		}
	};

}
