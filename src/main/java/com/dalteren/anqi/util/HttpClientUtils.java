/*
 * Sends one blocking JSON POST and returns the body as a string, or null on any failure, so
 * callers only need to check for null.
 */
package com.dalteren.anqi.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 同步 http 请求，需在后台线程调用。
 */
public class HttpClientUtils {

	/**
	 * POST JSON 文本，返回应答内容；失败时返回 null。
	 */
	public static String post(String url, String content, Charset charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read are each capped at 30 s before the call gives up and
			// returns null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=" + charset.name());
			OutputStream out = conn.getOutputStream();
			out.write(content.getBytes(charset));
			out.close();
			// Any status other than 200, including other 2xx codes, yields null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				body.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded with the request's charset, and any charset the response
			// declares is ignored.
			return body.toString(charset.name());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
