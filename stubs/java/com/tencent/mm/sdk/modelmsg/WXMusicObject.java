package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the old WeChat SDK's WXMusicObject: a music page and its stream URL. */
public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicDataUrl;
}
