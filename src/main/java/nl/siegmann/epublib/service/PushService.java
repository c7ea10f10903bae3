/*
 * Polls a server for push items and turns each item into a system notification. On creation the
 * service registers its own receiver for "PushService" broadcasts, sends one such broadcast at
 * once, and starts a thread that asks the handler to send another every three minutes while
 * NlcReaderApplication.pushFlag is true. A broadcast without a "mark" extra makes the receiver
 * fetch the list; the ajax callback stores a non-empty result in pushlist and broadcasts again
 * with a "mark". A marked broadcast posts one notification per stored item, using
 * NlcReaderApplication.pushId as list index, request code and notification id.
 */
package nl.siegmann.epublib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.google.zxing.client.android.CaptureActivity;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.Push;
import com.cyrivia.nlcreader.models.PushResult;
import com.cyrivia.nlcreader.ui.AdvanceOpacSearchActivity;
import com.cyrivia.nlcreader.ui.BookHomeActivity;
import com.cyrivia.nlcreader.ui.DownloadListActivity;
import com.cyrivia.nlcreader.ui.ExhibitionHomeActivity;
import com.cyrivia.nlcreader.ui.LeaveLanguageActivity;
import com.cyrivia.nlcreader.ui.LectureHeraldActivity;
import com.cyrivia.nlcreader.ui.MainActivity;
import com.cyrivia.nlcreader.ui.MyGouTuActivity;
import com.cyrivia.nlcreader.ui.NewsInformationMainActivity;
import com.cyrivia.nlcreader.ui.VideoHomeActivity;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class PushService extends Service {
	private Intent notificationIntent;
	private List<Push> pushlist;
	/**
	 * Counts timer ticks; it only appears in the log message.
	 */
	int i = 0;
	/**
	 * The timer thread does not broadcast itself; it posts a message here, and the broadcast is
	 * sent from the thread that owns this handler.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Intent intentReciever = new Intent("PushService");
			sendBroadcast(intentReciever);
			return false;
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		PushReciever pr = new PushReciever();
		Log.e("测试", "广播111");
		// The receiver is registered before the first broadcast so that broadcast reaches it.
		registerReceiver(pr, new IntentFilter("PushService"));
		Intent intentReciever = new Intent("PushService");
		// Starts the first poll at once instead of after the first three-minute sleep.
		sendBroadcast(intentReciever);
		Thread startpush = new Thread(startPush);
		startpush.start();
	}
	
	// Periodically triggers a new push poll while pushing is enabled
	Runnable startPush = new Runnable() {

		@Override
		public void run() {
			// The flag is checked only between sleeps, so a tick already asleep still sends one
			// more broadcast after the flag is cleared.
			while(NlcReaderApplication.pushFlag){
				try {
					// 180000 ms is three minutes.
					Thread.sleep(180000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				Log.i("测试", "广播"+i);
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public class PushReciever extends BroadcastReceiver {
		/**
		 * Called by name from the ajax request in onReceive. A null or empty result leaves
		 * pushlist as it was and sends no broadcast.
		 */
		public void PushResultCall(String url, PushResult pr, AjaxStatus status) {
			if (pr != null) {
				if (pr.items != null && pr.items.size() != 0) {
					pushlist = pr.items;
					Intent intentReciever = new Intent("PushService");
					// Any non-empty "mark" value makes onReceive show notifications instead of
					// polling.
					intentReciever.putExtra("mark", "assd");
					sendBroadcast(intentReciever);
				}

			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			MyQuery aq = new MyQuery(context);
			// An unmarked broadcast, from onCreate or the timer, requests a fresh list for the
			// current session.
			if (TextUtils.isEmpty(intent.getStringExtra("mark"))) {
				aq.ajax(ServerConfig.host() + "/api2/TuiSong/list?sessionid="
						+ NlcReaderApplication.getSessionId(),
						PushResult.class, this, "PushResultCall");
				Log.i("测试","广播1");
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("mark"))) {
				if (pushlist != null && pushlist.size() != 0) {
					String ns = Context.NOTIFICATION_SERVICE;
					// Resets the id for each batch, so a new batch of n items reuses ids 0 to n-1
					// and replaces earlier notifications with those ids.
					NlcReaderApplication.pushId = 0;
					for (int i = 0; i < pushlist.size(); i++) {
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

						int icon = R.drawable.speech;
						Long when = System.currentTimeMillis();
						// pushId and the loop index both start at 0 and rise by one each pass, so
						// this reads item i.
						String title = pushlist
								.get(NlcReaderApplication.pushId).contenText;
						CharSequence contentTitle = title;
						CharSequence tickerText = "国图推送提醒信息" + "\"" + title
								+ "\"";

						Notification notification = new Notification(icon,
								tickerText, when);
						// The pattern waits 100 ms, vibrates 250 ms, pauses 100 ms and vibrates
						// 500 ms.
						notification.vibrate = new long[] { 100, 250, 100, 500 };
						CharSequence contentText = tickerText;
						String code = pushlist.get(NlcReaderApplication.pushId).code;

						// Matching is exact except for "qrcode", which ignores case. Any unlisted
						// code opens MainActivity, and code must not be null.
						if (code.equals("search")) {
							notificationIntent = new Intent(context,
									AdvanceOpacSearchActivity.class);
						} else if (code.equals("read")) {
							notificationIntent = new Intent(context,
									BookHomeActivity.class);
						} else if (code.equals("exhibition")) {
							notificationIntent = new Intent(context,
									ExhibitionHomeActivity.class);
						} else if (code.equals("video")) {
							notificationIntent = new Intent(context,
									VideoHomeActivity.class);
						} else if (code.equals("mynlc")) {
							notificationIntent = new Intent(context,
									MyGouTuActivity.class);
						} else if (code.equals("consulting")) {
							notificationIntent = new Intent(context,
									LeaveLanguageActivity.class);
						} else if (code.equals("downloading")) {
							notificationIntent = new Intent(context,
									DownloadListActivity.class);
						} else if (code.equals("news")) {
							notificationIntent = new Intent(context,
									NewsInformationMainActivity.class);
						}else if(code.equalsIgnoreCase("qrcode")){
							
							notificationIntent = new Intent(context,CaptureActivity.class);
						}else if(code.equals("movienotice")){
							notificationIntent = new Intent(context,LectureHeraldActivity.class);
							
						} else {
							notificationIntent = new Intent(context, MainActivity.class);
						}
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						notificationIntent.putExtra("Title", title);
						notificationIntent.putExtra("notifId",
								NlcReaderApplication.pushId);

						// A distinct request code per item keeps the items' PendingIntents apart.
						// FLAG_CANCEL_CURRENT replaces an older one that has the same code.
						PendingIntent contentIntent = PendingIntent
								.getActivity(context,
										NlcReaderApplication.pushId,
										notificationIntent,
										PendingIntent.FLAG_CANCEL_CURRENT);

						// recoverBuilder keeps the icon, ticker, time and vibration set above,
						// then adds the title, text and tap target.
						notification = Notification.Builder.recoverBuilder(context, notification)
								.setContentTitle(contentTitle).setContentText(contentText)
								.setContentIntent(contentIntent).build();

						mNotificationManager.notify(
								NlcReaderApplication.pushId, notification);
						// After the loop pushId equals the list size.
						NlcReaderApplication.pushId++;

					}

				}

			}
		}

	}

}
