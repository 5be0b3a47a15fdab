/*
 * Sends one form-encoded POST and reports back through a Handler. On HTTP 200 the response text is
 * posted; on any other status or an exception Constants.RESULT_FAIL_STR is posted instead. Either
 * way the Message carries the caller's what code so the handler can tell requests apart.
 */
package com.dh.bluelock.libtest.common;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

final class HttpPostTask implements Runnable {

	private final String url;
	@SuppressWarnings("rawtypes")
	private final Map params;
	private final int what;
	private final Handler handler;

	HttpPostTask(String url, @SuppressWarnings("rawtypes") Map params,
			int what, Handler handler) {
		this.url = url;
		this.params = params;
		this.what = what;
		this.handler = handler;
	}

	@Override
	public final void run() {

		HttpRequest httpRequest = null;

		try {

			URL httpurl = new URL(url);

			httpRequest = HttpRequest.create(httpurl);

			httpRequest.setHeader("Content-Type",
					"application/x-www-form-urlencoded");

			if (params != null) {
				// Keys and values must be Strings; any other type throws ClassCastException, which
				// the outer catch turns into a fail message.
				for (Object key : params.keySet()) {
					httpRequest.addPostValue((String) key,
							(String) params.get(key));
				}
			}

			HttpResponse httpResponse = httpRequest.request("POST");
			if (HttpURLConnection.HTTP_OK == httpResponse.getStatusCode()) {

				// If reading or sending the body throws here, it is swallowed and no message
				// reaches the handler.
				try {

					String result = httpResponse.toString();

					Message msg = new Message();
					msg.what = what;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {

				}

				httpRequest.close();

			} else {

				Message msg = new Message();
				msg.what = what;
				msg.obj = Constants.RESULT_FAIL_STR;
				handler.sendMessage(msg);

			}

		} catch (Exception e) {

			e.printStackTrace();

			Message msg = new Message();
			msg.what = what;
			msg.obj = Constants.RESULT_FAIL_STR;
			handler.sendMessage(msg);

		} finally {

			// Runs on every path; a failure while closing is only printed.
			if (httpRequest != null) {
				try {
					httpRequest.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}
