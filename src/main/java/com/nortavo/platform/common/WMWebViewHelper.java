package com.nortavo.platform.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nortavo.platform.listener.WMCallBackListener;

import java.net.URLDecoder;
import java.util.Locale;

public class WMWebViewHelper {

	public static WebViewClient makeWebViewClient(final Context context,
			final String bind_url, final WMCallBackListener listener) {
		return new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				String sdk = "app://";
				if (url.toLowerCase(Locale.CHINESE).indexOf(sdk) == 0) {
					// app:// links are always handled here, even if the action fails
					result = true;
					WMLog.e(url);
					String[] arrys = url.split("//");
					if ("action".equals(arrys[1])) {
						try {
							if ("quit_game".equals(arrys[2])) {
								// The data center is reset before the listener runs, so the
								// callback already sees the cleared state.
								WMDataCenter.getInstance().reset();
								listener.onQuitGameCallBack();
							} else if ("change_account".equals(arrys[2])) {
								WMDataCenter.getInstance().reset();
								listener.onChangeAccountCallBack();
							} else if ("copy".equals(arrys[2])) {
								// API 11 and later use the content ClipboardManager, and older
								// versions use the text-only one.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									ClipboardManager cmb = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText(null,
											arrys[3]);
									cmb.setPrimaryClip(clip);
								} else {
									android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(arrys[3]);
								}
								Toast.makeText(context, "礼包码复制成功",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {

						}
					} else if ("msg".equals(arrys[1])) {
						try {
							String msg = URLDecoder.decode(arrys[2], "UTF-8");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {

						}
					}
				} else if (url.toLowerCase(Locale.CHINESE).indexOf("http://") == 0) {
					view.loadUrl(url);
					result = false;
				}
				return result;
			}

		};
	}

	public static void webViewInit(WebView webView, final ProgressBar bar,
			String url, WebViewClient client) {
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100. On the first update after it was hidden it reappears at 5
				// rather than at newProgress, and later updates copy newProgress.
				if (newProgress == 100) {
					// 网页加载完成
					bar.setVisibility(View.GONE);
				} else {
					// 加载中
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
						bar.setProgress(5);
					} else {
						bar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(client);
		if (WMDataCenter.getInstance().mUser != null) {
		}
		webView.loadUrl(url);
	}

}
