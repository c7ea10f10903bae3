package com.umeng.socialize.bean;

/** Stand-in for the umeng social SDK's RequestType. */
public enum RequestType {
	SOCIAL
}
