package com.umeng.socialize.exception;

/** Stand-in for the umeng social SDK's SocializeException. */
public class SocializeException extends Exception {
	public SocializeException(String msg) {
		super(msg);
	}
}
