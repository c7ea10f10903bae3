package com.weibo.sdk.android.demo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Stand-in for the Weibo SDK demo's ShareActivity: edit the text (extra "text") and post it. No Weibo service is
 * reachable, so the post hands the text to Android's ACTION_SEND chooser. Built in code, no resources.
 */
public class ShareActivity extends Activity {
	EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		edit = new EditText(this);
		edit.setText(getIntent().getStringExtra("text"));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent s = new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, edit.getText().toString());
				try {
					startActivity(Intent.createChooser(s, null));
					finish();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		root.addView(edit);
		root.addView(send);
		setContentView(root);
	}
}
