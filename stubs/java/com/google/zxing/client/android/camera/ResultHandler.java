package com.google.zxing.client.android.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;

/**
 * Stand-in for the zxing Android client's result handler base: holds a scanned, parsed result and hands
 * its actions (open, dial, mail...) to other apps.
 */
public abstract class ResultHandler {
	protected final Context activity;
	private final ParsedResult result;

	protected ResultHandler(Context activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	public ParsedResult getResult() {
		return result;
	}

	public void openURL(String url) {
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	protected void launch(Intent intent) {
		if (!(activity instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以处理的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
