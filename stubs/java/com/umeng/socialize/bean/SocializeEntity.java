package com.umeng.socialize.bean;

/** Stand-in for the umeng social SDK's SocializeEntity: the service (descriptor) a result belongs to. */
public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
