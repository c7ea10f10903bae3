package com.bratevel.nlcreader.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bratevel.nlcreader.R;

/**
 * 播放状态栏通知：播放/暂停、关闭两个按钮发出 HomeActivity 接收的广播
 */
public class NotificationUtil {
	public static final String ACTION_TOGGLE = "com.example.notification";
	public static final String ACTION_CANCEL = "com.example.cancel";
	private static final String CHANNEL = "nlc_play";
	private static final int ID = 1001;
	private static NotificationManager manager;

	public static void showNotification(Context context, String text, Bitmap cover) {
		Context app = context.getApplicationContext();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "播放", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL)
				.setSmallIcon(R.drawable.btn_play).setContentTitle("正在播放").setContentText(text)
				.setLargeIcon(cover).setOngoing(true)
				.addAction(R.drawable.btn_pause, "播放/暂停", broadcast(app, ACTION_TOGGLE, 1))
				.addAction(R.drawable.ic_delete_white, "关闭", broadcast(app, ACTION_CANCEL, 2));
		manager.notify(ID, builder.build());
	}

	private static PendingIntent broadcast(Context app, String action, int code) {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		return PendingIntent.getBroadcast(app, code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void cancelNotification() {
		if (manager != null) {
			manager.cancel(ID);
		}
	}
}
