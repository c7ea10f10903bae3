/*
 * Runs when an alarm set by AlarmdialogActivity or AlarmResetReceiver fires. It toasts the
 * "SCAN_RESULT" extra and picks a target activity by comparing that extra with four
 * NlcReaderApplication constants. It then posts a vibrating notification whose tap opens that
 * activity, carrying the title and notification id. The id is also the PendingIntent request code.
 */
package com.cyrivia.nlcreader.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Assigned only when the contents match one of the four constants checked below.
	 */
	private Intent notificationIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("AlarmReceiver", "onReceive");

		String contents = intent.getStringExtra("SCAN_RESULT");
		Toast.makeText(context, contents, Toast.LENGTH_SHORT).show();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Long when = System.currentTimeMillis();
		// The id is the firing time in milliseconds cut to an int, so alarms firing at different
		// milliseconds get different ids. It is passed on as "notifId", which
		// AdvanceOpacSearchActivity uses to cancel the notification.
		int notifId = when.intValue();

		String title = intent.getStringExtra("TITLE");

		CharSequence contentTitle = title;
		CharSequence tickerText = contents + "信息\"" + title + "\"";
		CharSequence contentText = tickerText;

		Notification notification = new Notification(R.drawable.speech,
				tickerText, when);
		notification.vibrate = new long[] { 100, 250, 100, 500 };

		// The checks are independent ifs, not else-ifs, so a later match would override an earlier
		// one. Only lectureRemind adds auto-cancel on tap.
		if (contents.equals(NlcReaderApplication.zhanLanAlarm)) {
			notificationIntent = new Intent(context,
					ExhibitionDetailActivity.class);
		}
		if (contents.equals(NlcReaderApplication.jianzuoAlarm)) {
			notificationIntent = new Intent(context, VideoDetailActivity.class);
		}
		if (contents.equals(NlcReaderApplication.OpacOrderingAlarm)) {
			notificationIntent = new Intent(context,
					OpacSearchDetailActivity.class);
		}
		if (contents.equals(NlcReaderApplication.lectureRemind)) {
			notificationIntent = new Intent(context,
					ScanResultMessageActivity.class);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("Title", title);
		notificationIntent.putExtra("notifId", notifId);

		// FLAG_CANCEL_CURRENT with notifId as the request code replaces any pending intent that
		// has the same code and an equal intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notifId, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// recoverBuilder turns the legacy Notification, with its icon, ticker, time and vibration
		// pattern, into a builder so the title, text and tap intent can be set.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).build();
		// Send the notification.
		mNotificationManager.notify(notifId, notification);
	}
}
