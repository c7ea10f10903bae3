package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.ResultHandler;
import com.google.zxing.client.result.ParsedResult;

/** Stand-in for the zxing Android client's TextResultHandler: plain text, no action of its own. */
public class TextResultHandler extends ResultHandler {
	public TextResultHandler(Context activity, ParsedResult result, Result rawResult) {
		super(activity, result);
	}
}
