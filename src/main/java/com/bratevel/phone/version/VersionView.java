/*
 * Builds the update prompt dialog. The constructor inflates version_layout into a title-less
 * Dialog with a transparent window background. getDialog fills in the description, wires the two
 * buttons and sets the inflated view as the dialog content. The yes button opens the download URL
 * through an ACTION_VIEW intent; both buttons dismiss the dialog.
 */
package com.bratevel.phone.version;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

public class VersionView {
	private View rootView = null;
	private TextView contentTv;
	private Button yesBtn;
	private Button noBtn;
	private Dialog versionDialog;
	private boolean binded = false;
	private Context mContext;
	private String downUrl = null;
	private String filePath = null;
	private int rIconId = 0;

	public VersionView(Context context) {
		mContext = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.version_layout,
				null);
		contentTv = (TextView) rootView.findViewById(R.id.version_tv_content);
		noBtn = (Button) rootView.findViewById(R.id.version_btn_no);
		yesBtn = (Button) rootView.findViewById(R.id.version_btn_yes);
		versionDialog = new Dialog(mContext);
		versionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		versionDialog.getWindow().setBackgroundDrawableResource(R.color.update_transparent);
	}

	/**
	 * 
	 * @param content 新版本的描述
	 * @param yesUrl 葱新版本的地址
	 * @param filePath 文件的存储路径
	 * @param rIconId R.darwable.资源ID
	 * @return
	 */
	public View getView(String content, final String yesUrl,
			String filePath, int rIconId) {
		// These two values are only stored on the instance; the buttons below use yesUrl and the
		// dialog.
		this.filePath = filePath;
		this.rIconId = rIconId;
		contentTv.setText(content);
		noBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (versionDialog != null) {
					versionDialog.dismiss();
				}
			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty or null URL skips the browser launch, but the dialog is still
				// dismissed.
				if (versionDialog != null && !TextUtils.isEmpty(yesUrl)) {
					gotoWebActivity(yesUrl);
				}
				versionDialog.dismiss();
			}
		});
		return rootView;
	}

	/**
	 * 选择浏览器
	 * 
	 * @param yesUrl
	 */
	public void gotoWebActivity(String yesUrl) {
		Intent viewIntent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse(yesUrl);
		// Typing the URI as text/html steers the VIEW intent to apps that display web pages.
		viewIntent.setDataAndType(uri, "text/html");
		mContext.startActivity(viewIntent);
	}

	/**
	 * 
	 * @param content 新版本的描述
	 * @param yesUrl 葱新版本的地址
	 * @param filePath 文件的存储路径
	 * @param rIconId R.darwable.资源ID
	 * @return
	 */
	public Dialog getDialog(String content, final String yesUrl,
			String filePath, int rIconId) {
		View versionView = getView(content, yesUrl,
				filePath, rIconId);
		// The same rootView and Dialog are reused, so calling getDialog again on one instance
		// replaces the text and listeners of the one dialog.
		versionDialog.setContentView(versionView);
		return versionDialog;
	}
	
}
