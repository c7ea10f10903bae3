/*
 * Shows, one page at a time in a ViewFlow, the items of the exhibition chapter chosen in
 * ZhanLanZhangJie. onCreate takes the title from ZhanLanZhangJie's static list at its selected
 * index, so that list and index must be set before this activity starts. init wires the
 * page-switch listener and requests the first 10 items. chapterItemsCallback adds the results to
 * the static chaptersList and builds the adapter on the first response. A global visibility flag
 * decides whether each shown page's scView is visible.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.ZhanLanViewFlowAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.ExhibitionChaptersitem;
import com.cyrivia.nlcreader.models.opac.ExhibitionChaptersitems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

/**
 * 展览 - 阅览页面
 * 
 * 
 */
public class ZhanLanXianShiPage
		extends
			NlcReadActivity
		implements
			View.OnTouchListener {

	private ViewFlow vf;

	private ZhanLanViewFlowAdapter zhanlanAdapter;
	/**
	 * Page number sent with the item request; it stays 1 here.
	 */
	private int i = 1;

	private int index = 0;

	private boolean currentChapterNoMore = false;
	private int arg;

	private HashMap<String, String> mapTitle = new HashMap<String, String>();

	private int currentMaxId;

	/**
	 * Public and static so other code can read the loaded items; it is replaced with an empty list
	 * on each onCreate.
	 */
	public static List<ExhibitionChaptersitem> chaptersList;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyQuery) aq.id(R.id.backbtn)).clicked(this, "goback");

		((MyQuery) aq.id(R.id.tvtitle)).text(ZhanLanZhangJie.chapterslist.get(ZhanLanZhangJie.chapterslistArg).title);
		chaptersList = new ArrayList<ExhibitionChaptersitem>();

		arg = 0;

		getIntent().getLongExtra("param", 1);

		init();
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.zhanlan_xianshi_page;
	}

	private void init() {
		vf = (ViewFlow) findViewById(R.id.zhanlanvf);
		vf.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				// Runs on every page switch, so the newly shown page follows the current value of
				// NlcReaderApplication.isVisible.
				if (NlcReaderApplication.isVisible == false) {
					view.findViewById(R.id.scView).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.scView).setVisibility(View.VISIBLE);
				}
			}
		});

		// Requests page i, 10 items, for the chapter at the selected index; the response arrives
		// in chapterItemsCallback by name.
		RemoteApi.exhibition_chapter_items(aq, ZhanLanZhangJie.chapterslist
				.get(ZhanLanZhangJie.chapterslistArg).id, i, 10, this,
				"chapterItemsCallback");
	}

	@SuppressLint("ParserError")
	public void chapterItemsCallback(String url,
			ExhibitionChaptersitems chaptersitems, AjaxStatus statu) {
		if (chaptersitems == null) {
			aq.id(R.id.progress).gone();
			ActivityUtil.alert(this, "提示", "数据获取失败");

		} else {
			if (chaptersitems.items == null) {
				return;
			}

			// Items are added to the same list the adapter holds, so later responses extend the
			// pages already shown.
			chaptersList.addAll(chaptersitems.items);

			/* 展览字帖列表 ViewFlow -- binding */
			if (zhanlanAdapter == null) {
				vf.setmSideBuffer(chaptersList.size());
				vf.setlist(chaptersList.size());
				zhanlanAdapter = new ZhanLanViewFlowAdapter(this, chaptersList,aq);
				vf.setAdapter(zhanlanAdapter);
				vf.setSelection(0);
				aq.id(R.id.progress).gone();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch event passed to this listener.
		return true;
	}

	/* float start and end */
	float startX;
	float endX;

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hiding the panels and notifying the adapter redraws the pages with scView hidden.
			NlcReaderApplication.isVisible = false;
			NlcReaderApplication.isVisible = false;
			zhanlanAdapter.notifyDataSetChanged();
		}
	};
}
