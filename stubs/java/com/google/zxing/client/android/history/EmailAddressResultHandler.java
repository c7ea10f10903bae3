package com.google.zxing.client.android.history;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.client.android.camera.ResultHandler;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

/** Stand-in for the zxing Android client's EmailAddressResultHandler: button 0 writes the mail. */
public class EmailAddressResultHandler extends ResultHandler {
	public EmailAddressResultHandler(Context activity, ParsedResult result) {
		super(activity, result);
	}

	public void handleButtonPress(int index) {
		// Other indexes do nothing here, while zxing's handler also offers adding the address as a
		// contact.
		if (index == 0) {
			EmailAddressParsedResult mail = (EmailAddressParsedResult) getResult();
			String[] tos = mail.getTos();
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (tos == null ? "" : TextUtils.join(",", tos))));
			intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
			intent.putExtra(Intent.EXTRA_TEXT, mail.getBody());
			launch(intent);
		}
	}
}
