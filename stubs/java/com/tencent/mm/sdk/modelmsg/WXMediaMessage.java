package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the old WeChat SDK's WXMediaMessage: title, description, thumbnail and one media object. */
public class WXMediaMessage {
	/** What a message carries (a web page, a music link). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
