package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory. No WeChat app is reached: a message is handed as text
 * (title, description, link) to Android's ACTION_SEND chooser.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || !(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				// The request's scene, transaction and the message's thumbnail are ignored here,
				// so chat and timeline messages are handled alike; the WeChat SDK uses scene to
				// send to a chat or the timeline.
				WXMediaMessage m = ((SendMessageToWX.Req) req).message;
				if (m == null) {
					return false;
				}
				String link = null;
				if (m.mediaObject instanceof WXWebpageObject) {
					link = ((WXWebpageObject) m.mediaObject).webpageUrl;
				} else if (m.mediaObject instanceof WXMusicObject) {
					link = ((WXMusicObject) m.mediaObject).musicUrl;
				}
				StringBuilder text = new StringBuilder();
				for (String s : new String[] { m.description, link }) {
					if (s != null && s.length() > 0) {
						text.append(text.length() > 0 ? " " : "").append(s);
					}
				}
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, m.title).putExtra(Intent.EXTRA_TEXT, text.toString());
				Intent chooser = Intent.createChooser(send, m.title);
				if (!(context instanceof Activity)) {
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(chooser);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
