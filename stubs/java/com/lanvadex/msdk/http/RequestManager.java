package com.lanvadex.msdk.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the aggregator's requests to its own server. SERVER_URL is a setting: the start
 * or a test points it at the stand-in server (stubs/server).
 */
public class RequestManager {
	public static String SERVER_URL = "";

	public void loginPlatformRequst(RequestParams params, String uid, String token, String username,
			LoginInfomayi info, RequestCallBack callBack, InitBeanmayi init, boolean showDialog) {
		Map<String, String> map = new HashMap<>(params.map);
		map.put("uid", uid);
		map.put("token", token);
		map.put("username", username);
		map.put("appid", init.appId);
		post("login", map, callBack);
	}

	public void createOrder(Map<String, String> payInfo, InitBeanmayi init, RequestCallBack callBack) {
		Map<String, String> map = new HashMap<>(payInfo);
		map.put("appid", init.appId);
		map.put("token", LoginInfomayi.zhognshangToken);
		post("order", map, callBack);
	}

	public void logout(String token, RequestCallBack callBack, boolean showDialog) {
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		post("logout", map, callBack);
	}

	public void statisticsOnline(boolean online, Context context, InitBeanmayi init, RequestCallBack callBack) {
		Map<String, String> map = new HashMap<>();
		map.put("online", online ? "1" : "0");
		map.put("appid", init.appId);
		post("online", map, callBack);
	}

	private void post(final String path, final Map<String, String> map, final RequestCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				Uri.Builder body = new Uri.Builder();
				for (Map.Entry<String, String> e : map.entrySet()) {
					body.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				String fields = body.build().getEncodedQuery();
				out.write((fields == null ? "" : fields).getBytes("UTF-8"));
				out.close();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					bytes.write(buf, 0, n);
				}
				String reply = bytes.toString("UTF-8");
				main.post(() -> callBack.onRequestSuccess(reply));
			} catch (SocketTimeoutException e) {
				main.post(() -> callBack.onRequestTimeout(e.getMessage()));
			} catch (Exception e) {
				main.post(() -> callBack.onRequestError(String.valueOf(e.getMessage())));
			}
		}).start();
	}
}
