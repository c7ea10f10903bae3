package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;

/**
 * Stand-in for the JPush SDK's JPushInterface (push service). No push server is reached: it keeps the
 * alias and tags it is given and logs the calls; nothing is ever received, so the broadcasts below never come.
 */
public class JPushInterface {
	private static final String P = "cn.jpush.android.api.";
	public static final String ACTION_REGISTRATION_ID = P + "REGISTRATION";
	public static final String ACTION_UNREGISTER = P + "UNREGISTER";
	public static final String ACTION_MESSAGE_RECEIVED = P + "MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = P + "NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = P + "NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = P + "RICHPUSH_CALLBACK";
	public static final String EXTRA_EXTRA = P + "EXTRA";
	public static final String EXTRA_MSG_ID = P + "MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = P + "NOTIFICATION_ID";
	public static final String EXTRA_ALERT = P + "ALERT";

	private static final String TAG = "JPush";
	private static boolean debug;
	private static String alias;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		log("init");
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		log("alias " + newAlias);
		if (callback != null) {
			callback.gotResult(0, alias, Collections.<String>emptySet());
		}
	}

	public static void onResume(Context context) {
		log("onResume " + context);
	}

	public static void onPause(Context context) {
		log("onPause " + context);
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		log("opened " + msgId);
	}

	private static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
