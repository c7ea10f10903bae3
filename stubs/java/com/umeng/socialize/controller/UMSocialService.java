package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMusic;

/**
 * Stand-in for the umeng social SDK's UMSocialService. It signs in to no platform (sign-in reports an
 * error, user data answers -101 "not authorised"); a share hands its text to Android's ACTION_SEND chooser.
 */
public class UMSocialService {
	public static final int OK = 200, NOT_AUTHORISED = -101, NO_APP = -1;
	private final SocializeEntity entity;
	private String content;
	private Object media;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return UMServiceFactory.CONFIG;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	/** A QQShareContent, a UMusic or null. */
	public void setShareMedia(Object media) {
		this.media = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		directShare(context, platform, listener);
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		StringBuilder text = new StringBuilder();
		String subject = null;
		if (media instanceof QQShareContent) {
			QQShareContent q = (QQShareContent) media;
			subject = q.title;
			append(text, q.content != null ? q.content : content);
			append(text, q.targetUrl);
		} else {
			append(text, content);
			if (media instanceof UMusic) {
				append(text, ((UMusic) media).url);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
		if (subject != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Status 200 is reported as soon as the chooser opens, whatever the user then does; the
		// umeng SDK reports the outcome of the post to the platform. A QQShareContent's image is
		// never sent here.
		int code = OK;
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			code = NO_APP;
		}
		listener.onComplete(platform, code, entity);
	}

	private static void append(StringBuilder sb, String s) {
		if (s != null && s.length() > 0) {
			sb.append(sb.length() > 0 ? " " : "").append(s);
		}
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException("无法登录" + platform), platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		listener.onComplete(NOT_AUTHORISED, null);
	}

	/** Nothing is signed in, so there is nothing to remove: it succeeds. */
	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(OK, entity);
	}
}
