package com.dh.bluelock.libtest.common;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One form request on HttpURLConnection. The post values are sent URL-encoded as UTF-8.
 */
public class HttpRequest {

	private final HttpURLConnection connection;
	private final StringBuilder postValues = new StringBuilder();

	private HttpRequest(HttpURLConnection connection) {
		this.connection = connection;
	}

	public static HttpRequest create(URL url) throws IOException {
		return new HttpRequest((HttpURLConnection) url.openConnection());
	}

	public void setHeader(String name, String value) {
		connection.setRequestProperty(name, value);
	}

	public void addPostValue(String name, String value) throws IOException {
		if (postValues.length() > 0) {
			postValues.append('&');
		}
		postValues.append(URLEncoder.encode(name, "utf-8")).append('=').append(URLEncoder.encode(value, "utf-8"));
	}

	/**
	 * Sends the form and returns the reply; throws when the server answers with an error status.
	 */
	public HttpResponse request(String method) throws IOException {
		connection.setRequestMethod(method);
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(postValues.toString().getBytes("utf-8"));
		out.close();
		int statusCode = connection.getResponseCode();
		return new HttpResponse(statusCode, connection.getInputStream(), connection.getHeaderFields());
	}

	public void close() {
		connection.disconnect();
	}
}
