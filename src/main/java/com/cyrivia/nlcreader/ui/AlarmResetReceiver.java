/*
 * After boot, re-arms the alarms that AlarmdialogActivity stored in the alarmTime preferences,
 * because AlarmManager alarms are cleared on reboot. It walks slots "time"+j, "title"+j and
 * "contents"+j and re-arms only future times. Each re-armed alarm uses request code j and an
 * intent built the same way as the dialog's. It then resets the shared counters
 * NlcReaderApplication.i and j to match.
 */
package com.cyrivia.nlcreader.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.util.ActivityUtil;

public class AlarmResetReceiver extends BroadcastReceiver {
	private long currentTime;
	private long alarmtime;

	private String action;

	private String title;

	private String contents;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Blocks this onReceive call for 1.7 seconds before any handling.
			Thread.sleep(1700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		action = intent.getAction();

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			currentTime = System.currentTimeMillis();
			SharedPreferences alarmTime = context.getSharedPreferences(
					NlcReaderApplication.alarmTime, 0);
			boolean registered = false;
			// The bound is inclusive because "times" stores the index of the last written slot,
			// not a count. For example, times 2 covers slots 0, 1 and 2.
			for (int j = 0; j <= alarmTime.getInt("times", 0); j++) {
				alarmtime = alarmTime.getLong("time" + j, 0);
				// Slots in the past, or missing slots that read as 0, are skipped.
				if (alarmtime > currentTime) {
					title = alarmTime.getString("title" + j, null);
					contents = alarmTime.getString("contents" + j, null);

					Intent in = new Intent(context, AlarmReceiver.class);
					// The data URI is built from the MD5 of the contents, so intents for different
					// contents differ for PendingIntent matching.
					in.setData(Uri.parse("content://calendar/calendar_alerts/"
							+ ActivityUtil.toMd5(contents)));
					in.setClass(context, AlarmReceiver.class);
					in.putExtra("SCAN_RESULT", contents);
					in.putExtra("TITLE", title);

					PendingIntent pendingintent = PendingIntent.getBroadcast(
							context, j,
							in, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, alarmtime, pendingintent);

					// Ends as one past the last re-armed slot, which becomes the request code for
					// the next alarm set in the dialog.
					NlcReaderApplication.i = j + 1;
					registered = true;

				}
			}
			// With no future alarm, both counters return to 0, so new alarms start writing again
			// from slot 0.
			if (!registered) {
				NlcReaderApplication.i = 0;
				NlcReaderApplication.j = 0;
			}
		}
	}
}
