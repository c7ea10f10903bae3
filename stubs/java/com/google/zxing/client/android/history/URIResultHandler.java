package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.client.android.camera.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/** Stand-in for the zxing Android client's URIResultHandler: button 0 opens the URI. */
public class URIResultHandler extends ResultHandler {
	public URIResultHandler(Context activity, ParsedResult result) {
		super(activity, result);
	}

	public void handleButtonPress(int index) {
		// zxing's sharing buttons do nothing here.
		if (index == 0) {
			openURL(((URIParsedResult) getResult()).getURI());
		}
	}
}
