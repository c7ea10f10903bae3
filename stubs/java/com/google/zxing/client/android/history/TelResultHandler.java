package com.google.zxing.client.android.history;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.android.camera.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/** Stand-in for the zxing Android client's TelResultHandler: button 0 opens the dialer with the number. */
public class TelResultHandler extends ResultHandler {
	public TelResultHandler(Context activity, ParsedResult result) {
		super(activity, result);
	}

	public void handleButtonPress(int index) {
		if (index == 0) {
			launch(new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) getResult()).getTelURI())));
		}
	}
}
