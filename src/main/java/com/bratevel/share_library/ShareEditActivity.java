/*
 * Lets the user edit share text and post it to Sina or Tencent Weibo through the Umeng social
 * service. onCreate reads the extras written by ShareChooseDialog.openShare and fills the editor
 * and counter. It picks the platform from tag: 100 is Sina, and any other value is Tencent.
 * Without a stored authorization it shows the loading dialog and runs OAuth, and the content
 * layout appears only after that succeeds. The submit button calls doShare, and onActivityResult
 * forwards results to the SSO handler so that authorization can finish.
 */
package com.bratevel.share_library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

public class ShareEditActivity extends Activity {
	private EditText contentEt;
	private TextView countTv;
	private Button submitBtn;
	/**
	 * The counter shows this limit minus the current length and is not clamped here, so 95
	 * characters shows -5.
	 */
	private int largestTextCount = 90;
	private Context mContext;
	private UMSocialService mController;
	private RelativeLayout contentLayout;
	private SharePopupWindowUtilt loadPw;
	private ImageView picIv;
	private ImageView backIv;
	private int tag;
	private String weburl;
	private String imageLocalPath;
	private String orignContent;
	private String shareTitle;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity_edit);
		mContext = this;
		contentEt = (EditText) findViewById(R.id.share_activity_et);
		countTv = (TextView) findViewById(R.id.share_tv_text_count);
		submitBtn = (Button) findViewById(R.id.share_activity_submit);
		backIv = (ImageView) findViewById(R.id.share_topbar_iv_back);
		
		try{
			getPackageManager().getActivityInfo(getComponentName(),PackageManager.GET_META_DATA);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		loadPw = new SharePopupWindowUtilt(ShareEditActivity.this);
		
		// getExtras() is used without a null check, and content must be non-null for the counter
		// below.
		Bundle data = getIntent().getExtras();
		tag = data.getInt("tag");
		weburl = data.getString("weburl");
		imageLocalPath = data.getString("imageurl");
		shareTitle = data.getString("title");
		// Normalised to empty so that doShare can call weburl.length() safely.
		if(weburl==null)
			weburl="";
		orignContent = data.getString("content");
		contentEt.setText(orignContent);
		countTv.setText("还可输入"+(largestTextCount-orignContent.length()));
		contentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				countTv.setText("还可输入"+(largestTextCount-s.toString().length()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		picIv = (ImageView) findViewById(R.id.share_activity_pic);
		// With no image path, the preview's background is cleared instead of a file being decoded.
		if(imageLocalPath!=null)
			picIv.setImageBitmap(BitmapFactory.decodeFile(imageLocalPath));
		else
			picIv.setBackgroundDrawable(null);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(contentEt.getText().toString());
			}
		});
		
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		contentLayout = (RelativeLayout) findViewById(R.id.share_activity_layout);
		// Obtained before the authorization check because the OAuth methods, doShare and
		// onActivityResult all go through mController.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		if(tag == 100)
		{
			setTopbarTitle("分享到新浪微博");
			// A stored authorization shows the form at once; otherwise the loading dialog stays up
			// until an OAuth callback hides it.
			boolean isAuthenticated = OauthHelper.isAuthenticated(mContext, SHARE_MEDIA.SINA);
			if(isAuthenticated){
				contentLayout.setVisibility(View.VISIBLE);
			}else{
				loadPw.showLoadingPw();
				shouquanSina();
			}
		}else{
			setTopbarTitle("分享到腾讯微博");
			boolean isAuthenticated = OauthHelper.isAuthenticated(mContext, SHARE_MEDIA.TENCENT);
			if(isAuthenticated){
				contentLayout.setVisibility(View.VISIBLE);
			}else{
				loadPw.showLoadingPw();
				shouquanTencent();
			}
		}
	}
	
	private void setTopbarTitle(String title){
		TextView titleTv = (TextView) findViewById(R.id.share_topbar_tv_title);
		titleTv.setText(title);
	}

	/**
	 * Media is set on every call, so a share without a local image carries no attachment. When an
	 * image path exists, a UMusic built from weburl is attached, or the local image when weburl is
	 * empty.
	 */
	public void doShare(String content) {
		mController.setShareContent(content);
		if(imageLocalPath!=null){
			if (weburl.length() > 0) {
				mController.setShareMedia(new UMusic(weburl));
			} else {
				mController.setShareMedia(new UMImage(mContext, new File(imageLocalPath)));
			}
		}else{
			mController.setShareMedia(null);
		}
		// Same rule as onCreate: tag 100 posts to Sina, and anything else posts to Tencent.
		SHARE_MEDIA platform = tag==100?SHARE_MEDIA.SINA:SHARE_MEDIA.TENCENT;
		mController.directShare(mContext, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				loadPw.showLoadingPw();
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				loadPw.hideLoadingPw();
				// Only code 200 closes the screen; any other code keeps the edited text for
				// another attempt.
				if (eCode == 200) {
					finish();
				}
			}
		});
	}
	/**
	 * On error this only hides the loading dialog, completion reveals the form, and cancel closes
	 * the activity.
	 */
	public void shouquanSina(){
		mController.doOauthVerify(mContext, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {}
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				loadPw.hideLoadingPw();
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				loadPw.hideLoadingPw();
				contentLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				loadPw.hideLoadingPw();
				finish();
			}
		});
	}
	
	/**
	 * Same callback handling as shouquanSina, for Tencent Weibo.
	 */
	public void shouquanTencent(){
		mController.doOauthVerify(mContext, SHARE_MEDIA.TENCENT, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {}
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				loadPw.hideLoadingPw();
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				loadPw.hideLoadingPw();
				contentLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				loadPw.hideLoadingPw();
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no matching SSO handler are ignored; a matching handler receives the
		// authorization result.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
