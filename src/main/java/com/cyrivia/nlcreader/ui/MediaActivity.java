/*
 * Runs the audiovisual entry screen. It extends Activity directly, so it sets its own content view
 * and builds its own MyQuery instead of relying on NlcReadActivity. Its public methods each take
 * one View, the form of named click handlers. One opens VideoHomeActivity, and another opens
 * HomeActivity with the stored user's card number and login state. doLoginCallback handles a login
 * response: it closes the dialog, shows errors, or saves the credentials and opens HomeActivity as
 * a trial.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.bratevel.nlcreader.HomeActivity;
import com.cyrivia.nlcreader.models.LoginResult;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

/**
 * 经典视听界面
 *
 */
public class MediaActivity extends Activity {
	public MyQuery aq;
	AlertDialog logindialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new MyQuery(this);
		setContentView(R.layout.activity_video_home_new);
		// The shared header is reused here, with the right-hand button hidden and the screen's own
		// title set.
		findViewById(R.id.common_head_btn_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.common_head_title)).setText("经典视听");
	}
	
	public void leftClick(View v){
		finish();
	}
	
	public void onClick(View v){
		
		ActivityUtil.gotoActivity(MediaActivity.this, VideoHomeActivity.class);
		
	}
	
	public void onClick2(View v){
		
		// Both branches send the same two extras. A logged-out user gets an empty "cardnum" and
		// "isLogin" false, and a logged-in user gets the stored username and true.
		if (!ReaderActivity.getUserInfo(this).logined) {
			Intent intent =new Intent(MediaActivity.this, HomeActivity.class);
			intent.putExtra("cardnum", "");
			intent.putExtra("isLogin", ReaderActivity.getUserInfo(this).logined);
			startActivity(intent);
			return;
		} else {
			ReaderActivity.UserInfo userInfo = ReaderActivity.getUserInfo(this);
			Intent intent =new Intent(MediaActivity.this, HomeActivity.class);
			intent.putExtra("cardnum", userInfo.username);
			intent.putExtra("isLogin", ReaderActivity.getUserInfo(this).logined);
			startActivity(intent);
		}
		
		
	}
	
	//登录dialog
	private void showLoginDialog() {
		logindialog = ActivityUtil.showLoginDialog(aq,this, this,"doLoginCallback", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	@SuppressLint("ParserError")
	public void doLoginCallback(String url,LoginResult result,AjaxStatus status){
		// The dialog is closed before the result is checked, and the field is nulled so that a
		// later callback does not dismiss it twice.
		if(logindialog!=null){
			logindialog.dismiss();
			logindialog = null;
		}
		
		if(result == null){
			ActivityUtil.showToast(this, "登录出错，请重试");
		}else{
			// A failed login with no message falls back to a generic login-error text before the
			// toast is shown.
			if(result.code != LoginResult.SUCCESS ){
				if(ActivityUtil.isEmpty(result.errorMsg)){
					result.errorMsg = "登录出错";
				}
				ActivityUtil.showToast(this,result.errorMsg );
			}else{
				// The saved username and password come from the static fields
				// ActivityUtil.loginusername and loginpassword, not from the result. Only
				// autologin and accountType come from the server.
				ReaderActivity.saveLoginInfo(this, result.autologin, ActivityUtil.loginusername, ActivityUtil.loginpassword, result.accountType);
				ReaderActivity.UserInfo userInfo = ReaderActivity.getUserInfo(this);
				Intent intent =new Intent(MediaActivity.this, HomeActivity.class);
				intent.putExtra("cardnum", userInfo.username);
				// This path sends "isTrial" true and no "isLogin" extra, unlike onClick2.
				intent.putExtra("isTrial", true);
				startActivity(intent);
			}
		}	
	}
}
