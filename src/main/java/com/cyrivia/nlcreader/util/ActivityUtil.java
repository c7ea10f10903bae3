/*
 * Static helpers shared by the screens: toasts and dialogs, starting screens with an optional
 * "param" extra, and date reformatting. They also cover the "nlc_config" preferences, a network
 * check, and a login dialog that leaves its input in two static fields. A text cache keeps one
 * file per URL under the app's cache directory. The network check and the cache take their Context
 * from AQUtility rather than from a parameter.
 */
package com.cyrivia.nlcreader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.cyrivia.nlcreader.api.RemoteApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * 页面跳转、提示框、偏好设置、网络状态和按 URL 缓存文本的工具方法。
 */
public class ActivityUtil {
	/** getInt 读取的偏好文件名。 */
	public static final String PREFS = "nlc_config";
	/** 登录框中最近输入的用户名和密码。 */
	public static String loginusername;
	public static String loginpassword;

	/**
	 * Null, empty and all-space strings count as empty: " " gives true, " a " gives false.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean stringEqual(String a, String b) {
		// Null-safe equality: two nulls are equal, a null and a string are not.
		return a == null ? b == null : a.equals(b);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void alert(Context context, String title, String msg) {
		alert(context, title, msg, null, null);
	}

	public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener ok) {
		alert(context, title, msg, ok, null);
	}

	/** cancel 为 null 时只有“确定”按钮。 */
	public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// A null ok listener still gives a 确定 button, which just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", ok);
		if (cancel != null) {
			builder.setNegativeButton("取消", cancel);
		}
		builder.show();
	}

	public static void gotoActivity(Context context, Class<?> cls) {
		context.startActivity(intent(context, cls));
	}

	/** param 以 extra "param" 传给目标页面（String、ArrayList&lt;String&gt;、int 或 boolean）。 */
	public static void gotoActivity(Context context, Class<?> cls, Serializable param) {
		context.startActivity(intent(context, cls).putExtra("param", param));
	}

	private static Intent intent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Starting an activity from a Context that is not an Activity, such as the application,
		// needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static void goBack(Activity activity) {
		activity.finish();
	}

	/** 日期格式转换，如 "20140105143000" 由 "yyyyMMddHHmmss" 转为 "yyyy-MM-dd"；无法解析时原样返回。 */
	public static String toDateFormat(String value, String from, String to) {
		try {
			// A new SimpleDateFormat is made on every call. Any failure (null value, bad pattern,
			// text not matching from) ends in the catch and returns value unchanged.
			return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(value));
		} catch (Exception e) {
			return value;
		}
	}

	/** 读取偏好文件 PREFS 中的整数。 */
	public static int getInt(Context context, String key, int def) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, def);
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AQUtility.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the call gives null, which counts as no network.
		return info != null && info.isConnected();
	}

	/** 有网络时返回 true；无网络时提示并返回 false。 */
	public static boolean checkNetwork(Activity activity) {
		if (isNetworkAvailable()) {
			return true;
		}
		showToast(activity, "网络不可用，请检查网络设置");
		return false;
	}

	/**
	 * 登录框：确定后记下用户名和密码，并登录，结果交给 handler 的 callback(String, LoginResult, AjaxStatus)。
	 */
	public static AlertDialog showLoginDialog(final MyQuery aq, Activity act, final Object handler,
			final String callback, DialogInterface.OnClickListener cancel) {
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText username = new EditText(act);
		username.setHint("读者卡号");
		username.setSingleLine();
		final EditText password = new EditText(act);
		password.setHint("密码");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(username);
		layout.addView(password);
		return new AlertDialog.Builder(act).setTitle("读者登录").setView(layout)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved in the static fields before the request, so the callback can read
						// what was typed. The card number is trimmed, the password is not.
						loginusername = username.getText().toString().trim();
						loginpassword = password.getText().toString();
						RemoteApi.login(aq, loginusername, loginpassword, handler, callback);
					}
				}).setNegativeButton("取消", cancel).show();
	}

	/** 未显示的进度框，交给 aq.progress() 显示和关闭。 */
	public static ProgressDialog createProgressDialog(Context context, String title, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		// Not cancelable: the back key cannot close it while it is shown.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 未显示的进度框，调用者自己 show()/dismiss()。 */
	public static ProgressDialog makeProgressDialog(MyQuery aq, String msg) {
		return createProgressDialog(aq.getContext(), null, msg);
	}

	public static void hideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static String toMd5(String s) {
		return com.bratevel.phone.util.ConstantUtil.getMD5(s);
	}

	// ---------- 按 URL 缓存的文本（如图书的 OPF、NCX） ----------

	private static File cacheFile(String url) {
		// Path is <cacheDir>/text/<MD5 of url>, so the same URL always maps to the same file and
		// any URL gives a valid file name.
		return new File(new File(AQUtility.getContext().getCacheDir(), "text"), toMd5(url));
	}

	public static boolean isCacheExsit(String url) {
		return cacheFile(url).isFile();
	}

	public static void saveToFile(String url, String content) {
		File file = cacheFile(url);
		// Creates the text directory on first use. Write errors are printed, not thrown, so the
		// caller cannot tell that the save failed; a null content throws outside the catch.
		file.getParentFile().mkdirs();
		try {
			AQUtility.write(file, content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 缓存的文本；没有缓存或读取失败时返回 null。 */
	public static String getContentFromCache(String url) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so an uncached
			// URL returns null.
			return new String(AQUtility.toBytes(new FileInputStream(cacheFile(url))), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
