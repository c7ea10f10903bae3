package com.umeng.socialize.media;

/** Stand-in for the umeng social SDK's UMusic: a music URL to share. */
public class UMusic {
	public final String url;

	public UMusic(String url) {
		this.url = url;
	}
}
