/*
 * Keeps at most one receiver: registerBroadcast drops any earlier one before registering a new
 * receiver whose onReceive forwards to updateData, an empty hook that subclasses override.
 */
package com.bratevel.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** 注册一个 action 的广播,收到后调用 updateData */
public class BroadcastUtil {
	private Context context;
	private BroadcastReceiver receiver;

	public BroadcastUtil(Context context) {
		this.context = context;
	}

	public void updateData(Intent intent) {
	}

	public void registerBroadcast(String action) {
		unRegisterBroadcast();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				updateData(intent);
			}
		};
		IntentFilter filter = new IntentFilter(action);
		// From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts sent by
		// other apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public void unRegisterBroadcast() {
		// The null check makes repeated calls harmless.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
