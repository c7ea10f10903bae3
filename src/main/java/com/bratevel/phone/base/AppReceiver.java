/*
 * Handles JPush broadcasts. It logs selected extras for every action, but only the
 * notification-opened action does anything. For that action, the JSON in the notification's extra
 * is parsed into a type/content pair, which picks one of three activities to launch as a new task;
 * anything unrecognised falls back to the main activity. Registration, message,
 * notification-received and rich-push actions reach empty branches.
 */
package com.bratevel.phone.base;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.PushArticleReaderActivity;
import com.bratevel.phone.activity.PushFActivity;
import com.bratevel.phone.activity.SdkMainActivity;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AppReceiver extends BroadcastReceiver {
	private static final String TAG = "ww";
	int i;

	/**
	 * Holds the "t" value (type) and the "c" value (content) read from the notification's JSON
	 * extra by getResutlBean.
	 */
	public class PushResultBean {

		public String type;

		public String content;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		Log.e(TAG, "receiver msg");
		// The extras bundle is expected to be non-null, because printBundle reads its keys and the
		// opened branch reads it without a check.
		String msg = printBundle(bundle);
		Log.e(TAG,
				"onReceive - " + intent.getAction() + ", extras: " + msg);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED
				.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// 用户点击打开了通知
			String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A null bean (no extra, or unparsable JSON) opens the main app. Type "1" or any
			// unknown type also opens it, "2" opens the article reader and "3" opens PushFActivity
			// with flag 0. For example, {"t":"2","c":"88"} opens the article reader with aid "88".
			PushResultBean prb = getResutlBean(content);
			if (prb == null) {
				openApp(context);
			} else {
				if ("1".equals(prb.type)) {
					openApp(context);
				} else if ("2".equals(prb.type)) {
					openPushMagArticleReaderAcitivty(context, prb.content);
				} else if ("3".equals(prb.type)) {
					openMagzineDetailActivity(context, prb.content, 0);
				} else {
					openApp(context);
				}
				// The open is reported to JPush only when the extra parsed; the null branch
				// launches the app without reporting.
				JPushInterface.reportNotificationOpened(context,
						bundle.getString(JPushInterface.EXTRA_MSG_ID));
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {

		}
	}

	private void openApp(Context context) {
		Intent intent = getAppIntent(context);
		context.startActivity(intent);
	}

	/**
	 * NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP drops
	 * activities stacked above an existing instance of the target.
	 */
	private Intent getAppIntent(Context context) {
		Intent intent = new Intent(context, SdkMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public void openPushMagArticleReaderAcitivty(Context context, String aid) {
		Intent intent = getArticleIntent(context, aid);
		context.startActivity(intent);
	}

	/**
	 * The content value is passed under the extra key "aid".
	 */
	private Intent getArticleIntent(Context context, String aid) {
		Intent intent = new Intent(context, PushArticleReaderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("aid", aid);
		return intent;
	}

	public void openMagzineDetailActivity(Context context, String id, int flag) {
		Intent intent = getMagIntent(context, id, flag);
		context.startActivity(intent);
	}

	/**
	 * The content value goes under "id", and the caller's flag goes under "flag".
	 */
	private Intent getMagIntent(Context context, String id, int flag) {
		Intent intent = new Intent(context, PushFActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		intent.putExtra("flag", flag);
		return intent;
	}

	/**
	 * Returns null for null content or invalid JSON; the exception is printed and swallowed.
	 * Missing keys become empty strings through optString, so {"x":1} gives type "", which
	 * onReceive routes to the main app.
	 */
	public PushResultBean getResutlBean(String content) {
		PushResultBean prb = null;
		try {
			if (content != null) {
				JSONObject obj = new JSONObject(content);
				prb = new PushResultBean();
				prb.type = obj.optString("t");
				prb.content = obj.optString("c");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prb;

	}

	/**
	 * Only the notification id (read as an int) and the alert text are written, each on its own
	 * line; every other key is skipped, so a bundle without them yields "".
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_ALERT)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * The PendingIntent's request code is the app_name resource id, and FLAG_UPDATE_CURRENT makes
	 * a later call replace the extras of the earlier pending intent. Assigning flags overwrites
	 * any flags the builder set, leaving only auto-cancel; i is both the title suffix and the
	 * notification id.
	 */
	@SuppressWarnings("deprecation")
	private void notification(Context context, int i, Intent intent) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new Notification.Builder(context)
				.setContentTitle("测试标题" + i).setContentText("测试内容")
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(contentIntent).build();
		n.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(i, n);

	}
}
