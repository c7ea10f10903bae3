/*
 * Sends one blocking HTTP POST with a JSON body and reads the whole reply as UTF-8, so Android
 * requires it to run off the main thread.
 */
package com.bratevel.common.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 POST 发送 JSON 文本并返回应答文本,失败时返回 null
 */
public class ApiClient {
	/**
	 * Used for both connect and read, in milliseconds: 15 seconds each.
	 */
	private static final int TIME_OUT = 15000;

	public String http_single_post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// A null body is sent as an empty one.
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			// Any status other than 200, other 2xx codes included, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, the early null return included.
			if (conn != null) conn.disconnect();
		}
	}
}
