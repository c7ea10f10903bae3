/*
 * Blocking HTTP GET. url() creates an instance, get() connects and buffers the whole response
 * body, and getString() decodes it as UTF-8. Calls must come in that order. body stays null until
 * a get() succeeds, so getString() before that throws NullPointerException.
 */
package com.cyrivia.nlcreader.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP 请求：WS.url(地址).get().getString()。不可在主线程调用。
 */
public class WS {
	private final String url;
	private byte[] body;

	private WS(String url) {
		this.url = url;
	}

	public static WS url(String url) {
		return new WS(url);
	}

	/** 发出 GET 请求并读完响应；非 2xx 状态抛出 IOException。 */
	public WS get() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Each of the connect and read phases may take up to 60 seconds before failing.
		conn.setConnectTimeout(60000);
		conn.setReadTimeout(60000);
		try {
			int code = conn.getResponseCode();
			// Integer division groups status codes by hundreds: 200 and 204 give 2 and pass, while
			// 301 gives 3 and 404 gives 4, and both throw.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream; each chunk of up to 8192 bytes is appended in
			// order.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			body = out.toByteArray();
		} finally {
			// Runs even when the status check throws, so the connection is released on every path.
			conn.disconnect();
		}
		return this;
	}

	public String getString() throws IOException {
		return new String(body, "UTF-8");
	}
}
