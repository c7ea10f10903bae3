package com.google.zxing.client.android.history;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.client.android.camera.ResultHandler;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

/** Stand-in for the zxing Android client's AddressBookResultHandler: button 0 adds the contact. */
public class AddressBookResultHandler extends ResultHandler {
	public AddressBookResultHandler(Context activity, ParsedResult result) {
		super(activity, result);
	}

	private static String first(String[] values) {
		return values == null || values.length == 0 ? null : values[0];
	}

	public void handleButtonPress(int index) {
		// Other indexes do nothing here, while zxing's handler has further buttons such as dial
		// and map. Only the first name, phone, e-mail and address reach the contact form.
		if (index == 0) {
			AddressBookParsedResult r = (AddressBookParsedResult) getResult();
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra(ContactsContract.Intents.Insert.NAME, first(r.getNames()));
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(r.getPhoneNumbers()));
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(r.getEmails()));
			intent.putExtra(ContactsContract.Intents.Insert.POSTAL, first(r.getAddresses()));
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY, r.getOrg());
			intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, r.getTitle());
			intent.putExtra(ContactsContract.Intents.Insert.NOTES, r.getNote());
			launch(intent);
		}
	}
}
