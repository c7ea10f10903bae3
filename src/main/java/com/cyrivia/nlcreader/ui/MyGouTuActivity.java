/*
 * Entry menu whose rows open the reader, the bookshelf and the three saved collections. When
 * pushId is set, it first cancels the notification whose id arrives in the notifId extra. Row taps
 * are routed by position alone. The collection screens learn which table to show from the request
 * strings declared here.
 */
package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.WoDeGuoTuAdapter;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

public class MyGouTuActivity extends NlcReadActivity {

	/**
	 * These values are sent as the param extra and compared by MyCollectActivity against identical
	 * literals, so they must stay in step.
	 */
	public static final String OPAC_COLLECT_REQUEST = "opac_collect";
	public static final String BOOKSHELF_COLLECT_REQUEST = "bookshelf_collect";
	public static final String LECTURE_COLLECT_REQUEST = "lecture_collect";
	public static final String EXHIBIT_COLLECT_REQUEST = "exhibit_collect";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 ((MyQuery)aq.id(R.id.backbtn)).clicked(this,"goback");
		 
		// A missing notifId extra gives an id of 0, so notification 0 is the one cancelled.
		if (NlcReaderApplication.pushId != -1) {
			int pushid = this.getIntent()
					                   .getIntExtra("notifId", 0);
		                           NotificationManager mNotificationManager = 
		                                 (NotificationManager) this.getSystemService
		                                 (Context.NOTIFICATION_SERVICE);
		                           mNotificationManager.cancel(pushid);
		}

		WoDeGuoTuAdapter adapter = new WoDeGuoTuAdapter(this);
		aq.id(R.id.woDeguoTuList).adapter(adapter).itemClicked(itemListener);

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.my_goutu_activity;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

	}
	
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Screens are chosen by position only, so reordering the rows the adapter produces
			// changes which screen each row opens. Position 2 opens exhibitions, 3 OPAC records
			// and 4 lectures; any position above 4 does nothing.
			if (pos == 0) {
				ActivityUtil.gotoActivity(MyGouTuActivity.this,
						ReaderActivity.class);
			}
			if (pos == 1) {
				ActivityUtil.gotoActivity(MyGouTuActivity.this,
						BookHomeActivity.class,"我的书架");
			}
			if (pos == 2) {
				ActivityUtil.gotoActivity(MyGouTuActivity.this,
						MyCollectActivity.class, EXHIBIT_COLLECT_REQUEST);
			}
			if (pos == 3) {
				ActivityUtil.gotoActivity(MyGouTuActivity.this,
						MyCollectActivity.class, OPAC_COLLECT_REQUEST);
			}
			
			if (pos == 4) {
				ActivityUtil.gotoActivity(MyGouTuActivity.this,
						MyCollectActivity.class, LECTURE_COLLECT_REQUEST);
			}
		}
	};
}
