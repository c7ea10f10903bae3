/*
 * Shares a title, text, link and optional local image to QQ through the Umeng social SDK. The
 * constructor gets the social service and registers QQ sign-on when app info exists; shareToQQ
 * stores its arguments, then doShare builds the QQ content, posts it and toasts failures.
 */
package com.bratevel.share_library;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.io.File;

public class QQShareUtil {

	String appID;

	/** 分享图的本地路径 */
	private String imageLocalPath;
	/** 分享标题 */
	private String title;
	/** 分享的url */
	private String weburl;
	/** 分享内容 */
	private String content;
	private UMSocialService mController;
	private Context mContext;

	public QQShareUtil(Context context) {
		this.mContext = context;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);

		/********************* qq *********************/
		String[] qqAppInfo = ShareCommonUtil.getQQAppInfo(context);
		if (qqAppInfo != null) {
			// The context is cast to Activity here, so a non-Activity context throws
			// ClassCastException whenever QQ app info is found; the array's first two entries go
			// to the handler.
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
					qqAppInfo[0], qqAppInfo[1]);
			qqSsoHandler.addToSocialSDK();
		}
	}

	/**
	 * 分享到qq
	 */
	public void shareToQQ(String title, String imageurl, String weburl,
			String content) {
		this.title = title;
		this.imageLocalPath = imageurl;
		this.weburl = weburl;
		this.content = content;
		doShare(title, imageLocalPath, weburl, content);
	}

	public void doShare(String title, String imagePath, String weburl,
	        String content) {
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		// An image is attached only for a path longer than three characters naming an existing
		// file, so "a.png" on a missing file is skipped and the share is sent without an image.
		if (imagePath != null && imagePath.length() > 3) {
			if (new File(imagePath).exists()) {
				qqShareContent.setShareImage(new UMImage(mContext, new File(
						imagePath)));
			}
		}
		qqShareContent.setTargetUrl(weburl);
		mController.setShareMedia(qqShareContent);

		mController.postShare(mContext, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
			        SocializeEntity entity) {
				// Any code other than 200 counts as failure and is toasted with its number; -101
				// also appends a "not authorized" note.
				if (eCode != 200) {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Toast.makeText(mContext, "分享失败[" + eCode + "] " + eMsg,
					        Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
