package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the umeng social SDK's UMServiceFactory: one service per descriptor, one shared config. */
public class UMServiceFactory {
	public static final SocializeConfig CONFIG = new SocializeConfig();
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService s = SERVICES.get(descriptor);
		if (s == null) {
			s = new UMSocialService(descriptor);
			SERVICES.put(descriptor, s);
		}
		return s;
	}

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return getUMSocialService(descriptor);
	}
}
