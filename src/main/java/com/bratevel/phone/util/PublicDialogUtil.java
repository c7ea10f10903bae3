/*
 * Shows a modal message over the given Activity, either with OK and Cancel buttons (showDialog) or
 * with OK only (showDialog1), and routes both buttons to onClick. Each show call replaces the
 * stored dialog and callback, so the buttons act on the most recent one.
 */
package com.bratevel.phone.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

public class PublicDialogUtil implements android.view.View.OnClickListener {

	private Dialog dialog;
	private Activity act;

	public PublicDialogUtil(Activity act) {
		this.act = act;
	}

	private OkClick okClick;

	public void showDialog(String content, OkClick okClick) {
		this.okClick = okClick;
		dialog = new Dialog(act, R.style.commondialog1);
		View convertView = LayoutInflater.from(act).inflate(
				R.layout.view_public_dialog, null);
		TextView tv = (TextView) convertView
				.findViewById(R.id.commondialog_tipmsg);
		convertView.findViewById(R.id.commondialog_ok).setOnClickListener(this);
		convertView.findViewById(R.id.commondialog_cancel).setOnClickListener(
				this);
		tv.setText(content);
		dialog.show();
		dialog.setContentView(convertView);
	}
	
	public void showDialog1(String content, OkClick okClick) {
		this.okClick = okClick;
		dialog = new Dialog(act, R.style.commondialog1);
		View convertView = LayoutInflater.from(act).inflate(
				R.layout.view_public_dialog1, null);
		TextView tv = (TextView) convertView
				.findViewById(R.id.commondialog_tipmsg);
		convertView.findViewById(R.id.commondialog_ok).setOnClickListener(this);
		tv.setText(content);
		dialog.show();
		dialog.setContentView(convertView);
	}

	public interface OkClick {
		void okClick();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.commondialog_ok) {
			// OK runs the callback first and dismisses only when a callback is set; with a null
			// callback the dialog stays open.
			if (okClick != null) {
				okClick.okClick();
				dialog.dismiss();
			}
		} else if (id == R.id.commondialog_cancel) {
			if (dialog != null) {
				dialog.cancel();
			}
		}
	}
}
