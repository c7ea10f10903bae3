package com.cyrivia.nlcreader.api;

/**
 * The one place that says which server the app talks to. The JVM system property "nlc.server"
 * (e.g. "http://127.0.0.1:8080") replaces the app's own addresses; unset, they stay as they are.
 */
public class ServerConfig {
	public static final String PROPERTY = "nlc.server";

	/** The app server: scheme and host, no trailing slash. */
	public static String host() {
		return host("http://203.0.113.10");
	}

	/** The server to use in place of the given own address (scheme and host). */
	public static String host(String own) {
		String server = System.getProperty(PROPERTY);
		return server == null || server.length() == 0 ? own : server;
	}
}
