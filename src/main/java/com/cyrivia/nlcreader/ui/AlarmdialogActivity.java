/*
 * Dialog for choosing the date and time of a reminder. The "param" extra selects which
 * NlcReaderApplication static object supplies the title and the default date. Set stores the time,
 * title and contents in preference slot j and arms an RTC_WAKEUP alarm to AlarmReceiver with
 * request code i. For lecture reminders it also saves the scanned message with FinalDb. The
 * counters j (slot) and i (request code) are shared statics that AlarmResetReceiver also rewrites
 * after boot. Reset loads the current date and time; Cancel closes the dialog.
 */
package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.Calendar;

import net.tsz.afinal.FinalDb;

public class AlarmdialogActivity extends Activity {
	private Button SetDateTime, ResetDateTime, CancelDialog;

	private DatePicker datepicker;
	private TimePicker timepicker;

	private Calendar mCalendar;

	public static Exhibition mExhibition;

	private String title;
	private String contents;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_time_dialog);

		// Must equal one of the four alarm constants. The same string is stored and later compared
		// again by AlarmReceiver and AlarmResetReceiver.
		contents = getIntent().getStringExtra("param");

		datepicker = (DatePicker) findViewById(R.id.datePicker1);
		timepicker = (TimePicker) findViewById(R.id.timePicker1);
		SetDateTime = (Button) findViewById(R.id.SetDateTime);
		ResetDateTime = (Button) findViewById(R.id.ResetDateTime);
		CancelDialog = (Button) findViewById(R.id.CancelDialog);
		mCalendar = Calendar.getInstance();

		if (contents.equals(NlcReaderApplication.zhanLanAlarm)) {
			title = NlcReaderApplication.mExhibition.title;

			// Turns the yyyyMMddHHmmss begin date into yyyy-MM-dd and splits it on "-". The month
			// in the string is 1-based while DatePicker is 0-based, so month 3 is passed as 2.
			String date = ActivityUtil.toDateFormat(
					NlcReaderApplication.mExhibition.beginDate,
					"yyyyMMddHHmmss", "yyyy-MM-dd");
			int year = Integer.parseInt(date.split("-")[0]);
			int month = Integer.parseInt(date.split("-")[1]);
			int day = Integer.parseInt(date.split("-")[2].split(" ")[0]
					.toString());
			datepicker.updateDate(year, month - 1, day);
		}
		if (contents.equals(NlcReaderApplication.jianzuoAlarm)) {
			title = NlcReaderApplication.lectureList.title;

			String date = ActivityUtil.toDateFormat(
					NlcReaderApplication.lectureList.date, "yyyyMMddHHmmss",
					"yyyy-MM-dd");
			int year = Integer.parseInt(date.split("-")[0]);
			int month = Integer.parseInt(date.split("-")[1]);
			int day = Integer.parseInt(date.split("-")[2].split(" ")[0]
					.toString());
			datepicker.updateDate(year, month - 1, day);
		}
		if (contents.equals(NlcReaderApplication.OpacOrderingAlarm)) {
			title = NlcReaderApplication.message.getBook_name();
		}
		if (contents.equals(NlcReaderApplication.lectureRemind)) {
			title = NlcReaderApplication.mScanResultMessage.getTitle();

			// The message text carries ":NOTI=" followed by "date time", ending at ":LOC=". Adding
			// 6 to the index skips the six characters of ":NOTI=". The date token is split on "-".
			// The time token is read as two-digit hour then minute, so "0930" gives hour 9, minute
			// 30.
			int end = NlcReaderApplication.mScanResultMessage.getContents()
					.indexOf(":LOC=");
			int indexStart = NlcReaderApplication.mScanResultMessage
					.getContents().indexOf(":NOTI=");
			int start = indexStart + 6;
			Log.e("下标", "开始=" + start + "  结束=" + end);
			String[] time = NlcReaderApplication.mScanResultMessage
					.getContents().substring(start, end).split(" ");
			Log.e("time=", "time=" + time[1] + "  date=" + time[0]);
			String[] dateStr = time[0].split("-");
			int year = Integer.parseInt(dateStr[0]);
			int month = Integer.parseInt(dateStr[1]);
			int day = Integer.parseInt(dateStr[2]);
			datepicker.updateDate(year, month - 1, day);
			int hour = Integer.parseInt(time[1].substring(0, 2));
			int minute = Integer.parseInt(time[1].substring(2, 4));
			timepicker.setCurrentHour(hour);
			timepicker.setCurrentMinute(minute);
		}

		SetDateTime.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				final Intent in = new Intent(AlarmdialogActivity.this,
						AlarmReceiver.class);

				// Builds the alarm time from the pickers. Seconds and milliseconds are zeroed so
				// the alarm fires at the start of the chosen minute.
				mCalendar.set(Calendar.YEAR, datepicker.getYear());
				mCalendar.set(Calendar.MONTH, datepicker.getMonth());
				mCalendar.set(Calendar.DAY_OF_MONTH,
						datepicker.getDayOfMonth());
				mCalendar.set(Calendar.HOUR_OF_DAY, timepicker.getCurrentHour()
						.intValue());
				mCalendar.set(Calendar.MINUTE, timepicker.getCurrentMinute()
						.intValue());
				mCalendar.set(Calendar.SECOND, 0);
				mCalendar.set(Calendar.MILLISECOND, 0);

				SharedPreferences alarmTime = getSharedPreferences(
						NlcReaderApplication.alarmTime, 0);
				SharedPreferences.Editor editor = alarmTime.edit();
				mCalendar.getTime();
				editor.putLong("time" + NlcReaderApplication.j,
						mCalendar.getTimeInMillis());
				editor.putString("title" + NlcReaderApplication.j, title);
				editor.putString("contents" + NlcReaderApplication.j, contents);
				// "times" records the last written slot index, which AlarmResetReceiver reads as
				// an inclusive bound.
				editor.putInt("times", NlcReaderApplication.j);
				editor.commit();
				// j advances only after the commit, so the next alarm writes the next slot.
				NlcReaderApplication.j++;

				in.setData(Uri.parse("content://calendar/calendar_alerts/"
						+ ActivityUtil.toMd5(contents)));
				in.setClass(AlarmdialogActivity.this, AlarmReceiver.class);
				in.putExtra("SCAN_RESULT", contents);
				in.putExtra("TITLE", title);
				// Uses i, not j, as the request code. FLAG_CANCEL_CURRENT replaces a pending
				// intent with the same code and an equal intent.
				PendingIntent pendingintent = PendingIntent.getBroadcast(
						AlarmdialogActivity.this, NlcReaderApplication.i, in,
						PendingIntent.FLAG_CANCEL_CURRENT);

				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				long time = mCalendar.getTimeInMillis();
				am.set(AlarmManager.RTC_WAKEUP, time, pendingintent);
				// Only lecture reminders persist the scanned message locally.
				if (contents.equals(NlcReaderApplication.lectureRemind)) {
					if (NlcReaderApplication.mScanResultMessage != null) {
						FinalDb db = FinalDb.create(
								AlarmdialogActivity.this, true);
						db.save(NlcReaderApplication.mScanResultMessage);
					}
				}
				ActivityUtil.showToast(AlarmdialogActivity.this, "添加成功");
				// i advances after the alarm is armed, ready for the next request code.
				NlcReaderApplication.i++;
				AlarmdialogActivity.this.finish();
			}
		});

		CancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmdialogActivity.this.finish();
			}
		});

		ResetDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the current date and time into both pickers without arming anything.
				Calendar c = Calendar.getInstance();
				datepicker.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				timepicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				timepicker.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});

	}

	/**
	 * Always returns true and reads no state.
	 */
	public static boolean getcancelAlarm() {

		return true;
	}

}
