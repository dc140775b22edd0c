/*
 * Base class for request parsers: subclasses implement onParse to read the reply and call
 * mListener themselves. Each send copies the fields, adds the key if asked, runs the HTTP exchange
 * on a new thread and posts the result to the main looper. The base class reports only a missing
 * reply or one that is not a JSON object. mListener is overwritten on each send, so one instance
 * carries one request at a time.
 */
package com.nortavo.platform.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a request on a worker thread and hands the JSON reply to onParse on the main looper.
 * The short forms add the app key as pub_key; callers that sign their own fields pass false.
 */
public abstract class WMHttpRequest {
	protected WMRequestListener mListener;

	/**
	 * Runs on the main thread with the whole reply; success and any server-reported error must be
	 * passed to mListener from here.
	 */
	protected abstract void onParse(JSONObject obj);

	public void get(String url, Map<String, String> params, WMRequestListener listener) {
		get(url, params, true, listener);
	}

	public void get(String url, Map<String, String> params, boolean withKey, WMRequestListener listener) {
		send("GET", url, params, withKey, listener);
	}

	public void post(String url, Map<String, String> params, WMRequestListener listener) {
		send("POST", url, params, true, listener);
	}

	private void send(final String method, final String url, Map<String, String> params, boolean withKey,
			WMRequestListener listener) {
		mListener = listener;
		// A copy keeps the caller's map unchanged; null params mean no fields.
		final Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		// The key replaces any pub_key the caller put in params, and is left out while no app key
		// is set.
		if (withKey && WMDataCenter.getInstance().mAppKey != null) {
			map.put("pub_key", WMDataCenter.getInstance().mAppKey);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					// Connection errors, timeouts and HTTP error statuses, for which
					// getInputStream throws, all leave body null and end as a request-failed
					// error.
					body = request(method, url, map);
				} catch (Exception e) {
					WMLog.e("request " + url + " failed: " + e.getMessage());
				}
				final String reply = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (reply == null) {
							if (mListener != null) {
								mListener.onFailed(WMError.getRequestFailedError());
							}
							return;
						}
						try {
							onParse(new JSONObject(reply));
						} catch (org.json.JSONException e) {
							if (mListener != null) {
								mListener.onFailed(WMError.getRequestParseError());
							}
						}
					}
				});
			}
		}).start();
	}

	private static String request(String method, String url, Map<String, String> map) throws Exception {
		Uri.Builder query = new Uri.Builder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			// Null values are sent as empty fields; appendQueryParameter percent-encodes keys and
			// values.
			query.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		String fields = query.build().getEncodedQuery();
		fields = fields == null ? "" : fields;
		boolean isGet = "GET".equals(method);
		// Example: /a?x=1 with fields k=v becomes /a?x=1&k=v, and /a becomes /a?k=v; POST keeps
		// the url and sends the fields as the body.
		String target = isGet && fields.length() > 0 ? url + (url.contains("?") ? "&" : "?") + fields : url;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		// REQUEST_TIME_OUT is in seconds: 10 gives 10000 ms for connecting and again for reading.
		conn.setConnectTimeout(WMConsts.REQUEST_TIME_OUT * 1000);
		conn.setReadTimeout(WMConsts.REQUEST_TIME_OUT * 1000);
		conn.setRequestMethod(method);
		if (!isGet) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(fields.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return bytes.toString("UTF-8");
	}
}
