/*
 * Shows the result of a scan. The text comes from the "SCAN_RESULT" extra or, if that is absent,
 * from a ScanResultMessage saved in the FinalDb under the title given in "Title".
 * BarcodeHandlerFactory picks a handler for the text and format. showResult fills the title, the
 * info list and the link list from that handler and sends taps on links back to it by position.
 * addOrCancelRemind toggles a lecture reminder for the text, then rebuilds the lists.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.google.zxing.client.android.history.BarcodeHandler;
import com.google.zxing.client.android.history.BarcodeHandlerFactory;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.ScanResultLinkArrayAdapter;
import com.cyrivia.nlcreader.adapter.ScanResultMessageArrayAdapter;
import com.cyrivia.nlcreader.models.MovieNoticeNotification;
import com.cyrivia.nlcreader.models.ScanResultMessage;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 扫描结果: the decoded text ("SCAN_RESULT" extra, or the saved lecture reminder named by the
 * "Title" extra of the reminder notification) shown through its BarcodeHandler: title, rows and
 * actions.
 */
public class ScanResultMessageActivity extends NlcReadActivity {
	/**
	 * Set once in onCreate before showResult; it stays null when the screen closes for lack of
	 * text.
	 */
	private BarcodeHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.backbtn).clicked(this, "goback");
		String contents = getIntent().getStringExtra("SCAN_RESULT");
		String format = getIntent().getStringExtra("SCAN_RESULT_FORMAT");
		String title = getIntent().getStringExtra("Title");
		if (contents == null && title != null) {
			List<ScanResultMessage> saved = FinalDb.create(this, true).findAll(ScanResultMessage.class);
			if (saved != null) {
				// The loop has no break, so when several saved messages share the title, the last
				// one found wins.
				for (ScanResultMessage m : saved) {
					if (title.equals(m.getTitle())) {
						contents = m.getContents();
					}
				}
			}
		}
		// Blank text, whether never given or not found by title, closes the screen after the
		// toast.
		if (ActivityUtil.isEmpty(contents)) {
			ActivityUtil.showToast(this, "没有扫描结果");
			finish();
			return;
		}
		handler = BarcodeHandlerFactory.getBarcodeHandler(this, null, null, contents, format);
		showResult();
	}

	private void showResult() {
		aq.id(R.id.tv_scan_title).text(handler.getTitle());
		// getInfos() first: some handlers build from it what getLinks() reads
		aq.id(R.id.lv_scan_infos).adapter(new ScanResultMessageArrayAdapter(this, handler.getInfos()));
		aq.id(R.id.lv_scan_links).adapter(new ScanResultLinkArrayAdapter(this, handler.getLinks()))
				.itemClicked(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position is passed as is, so the link adapter's order must match the
						// handler's list.
						handler.onItemClick(position);
					}
				});
	}

	/**
	 * 讲座提醒: cancels the reminder kept for this text, or keeps one for the time after NOTI=
	 * and lets the user set the alarm.
	 */
	public void addOrCancelRemind(ScanResultMessage message) {
		String contents = message.getContents();
		if (MovieNoticeNotification.hasMovieNoticeNotification(contents)) {
			MovieNoticeNotification.deleteMovieNoticeNotification(contents);
			ActivityUtil.showToast(this, "提醒已取消");
		} else {
			NlcReaderApplication.mScanResultMessage = message;
			try {
				MovieNoticeNotification notification = new MovieNoticeNotification();
				notification.content = contents;
				// Takes the text between ":NOTI=" (6 characters long) and ":LOC=" and parses it as
				// "yyyy-MM-dd HHmm". A failure in cutting or parsing is caught and printed; no
				// reminder is then saved, but the alarm screen still opens.
				String noti = contents.substring(contents.indexOf(":NOTI=") + 6, contents.indexOf(":LOC="));
				notification.notification_time = new SimpleDateFormat("yyyy-MM-dd HHmm").parse(noti).getTime();
				notification.saveOrUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ActivityUtil.gotoActivity(this, AlarmdialogActivity.class, NlcReaderApplication.lectureRemind);
		}
		showResult();
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_scan_result_message;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
