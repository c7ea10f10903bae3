/*
 * Static helpers that build Intents and start the app's screens, a reader or an external viewer.
 * Each one passes its arguments as named extras and sets launch flags where needed.
 */
package com.bratevel.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.NewImageReadActivity;
import com.bratevel.phone.activity.NewReaderActivity;
import com.bratevel.phone.activity.PushFActivity;
import com.bratevel.phone.activity.SdkMainActivity;
import com.bratevel.reader.mupdf.activity.MuPDFActivity;

public class OpenTargetActivityUtils {
	
	/**
	 * A non-null bundle is attached whole as a single extra under the key "bundle". When bundle is
	 * null, no extra is added.
	 */
	public static void startActivity(Context context, Bundle bundle,Class<? extends Activity> cls) {
		Intent intent = new Intent(context, cls);
		if (null != bundle) {
			intent.putExtra("bundle", bundle);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 打开主页面，并去掉所有的状态栈.
	 * @param context
	 */
	public static void openMainActivity(Context context) {
		Intent intent = new Intent(context, SdkMainActivity.class);
		// NEW_TASK lets a context that is not an Activity start the screen. CLEAR_TOP removes the
		// activities above an existing SdkMainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * 打开pdf杂志。
	 * @param context
	 */
	public static void openReaderPdfActivity(Context context,String magId,String title,String path,String url) {
		Intent pdfIn = new Intent(context, MuPDFActivity.class);
		pdfIn.putExtra("magId", magId);
		pdfIn.putExtra("title", title);
		pdfIn.putExtra("path", path);
		pdfIn.putExtra("url", url);
		// After starting the reader, the context is cast to Activity to override the transition,
		// so callers must pass an Activity.
		context.startActivity(pdfIn);
		((Activity)context).overridePendingTransition(R.anim.right_in_anim, R.anim.fade_no);
	}
	
	public static void openJXOffLineSweepReaderActivity(Context context,String magId) {
		// The flag is 3 here and 0 in openNewSweepReaderActivity. Both start the same
		// NewReaderActivity, and the context must be an Activity.
		Intent intent = new Intent(context, NewReaderActivity.class);
		intent.putExtra("magId", magId);
		intent.putExtra("flag", 3);
		((Activity)context).startActivity(intent);
	}
	
	public static void openImageReadActivity(Context context,boolean isLoadAFinal) {
		Intent intent  = new Intent(context, NewImageReadActivity.class) ;
		intent.putExtra("isLoadAFinal", isLoadAFinal) ;
		context.startActivity(intent) ;
	}
	
	public static void openNewSweepReaderActivity(Context context, int index) {
		Intent intent = new Intent(context, NewReaderActivity.class);
		intent.putExtra("index", index);
		// The result comes back to the calling Activity's onActivityResult with request code 101,
		// so the context must be an Activity.
		intent.putExtra("flag", 0);
		((Activity)context).startActivityForResult(intent, 101);
	}
	
	public static void openBrowser(Context act,String url){
		// 外置浏览器
		Uri uri = Uri.parse(url); 
		// ACTION_VIEW lets the system choose an app for the URI. If no app can handle it,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
		act.startActivity(intent); 
		
	}

	public static void openMagzineDetailActivity(Context context, String id, int flag){
		Intent intent = new Intent(context, PushFActivity.class);
		// This uses the same NEW_TASK and CLEAR_TOP flags as openMainActivity, with the id and
		// flag passed as extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

}
