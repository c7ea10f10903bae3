package com.bratevel.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
		context.registerReceiver(receiver, new IntentFilter(action));
	}

	public void unRegisterBroadcast() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
