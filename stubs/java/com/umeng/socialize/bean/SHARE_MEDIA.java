package com.umeng.socialize.bean;

/** Stand-in for the umeng social SDK's SHARE_MEDIA: the platforms the app names. */
public enum SHARE_MEDIA {
	QQ, SINA, TENCENT
}
