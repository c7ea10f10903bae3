package com.umeng.socialize.media;

/** Stand-in for the umeng social SDK's QQShareContent: text, title, image and link of a QQ share. */
public class QQShareContent {
	public String content, title, targetUrl;
	public UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
