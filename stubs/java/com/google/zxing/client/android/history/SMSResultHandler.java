package com.google.zxing.client.android.history;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.android.camera.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

/** Stand-in for the zxing Android client's SMSResultHandler: button 0 writes the message to the first number. */
public class SMSResultHandler extends ResultHandler {
	public SMSResultHandler(Context activity, ParsedResult result) {
		super(activity, result);
	}

	public void handleButtonPress(int index) {
		// Other indexes do nothing here, while zxing's handler also offers an MMS button.
		if (index == 0) {
			SMSParsedResult sms = (SMSParsedResult) getResult();
			String[] numbers = sms.getNumbers();
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (numbers.length > 0 ? numbers[0] : "")));
			intent.putExtra("sms_body", sms.getBody());
			launch(intent);
		}
	}
}
