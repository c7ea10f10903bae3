package com.weibo.sdk.android;

/** Stand-in for the old Weibo SDK's Oauth2AccessToken: a token and the time (ms) it expires. */
public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && expiresIn.length() > 0) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}
}
