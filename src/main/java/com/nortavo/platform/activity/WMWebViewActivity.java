/*
 * Shows a web page from the "url" extra in a WebView with JavaScript, under a title bar that uses
 * the "title" extra when given and otherwise the page's own title. onCreate rejects a missing or
 * invalid address before any view is wired. Every link opens in the same WebView, the hardware
 * back key is swallowed while the WebView has focus, and the on-screen back button steps back
 * through the WebView history before it closes the screen.
 */
package com.nortavo.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMLog;

/**
 * 通用webview页面
 */
public class WMWebViewActivity extends Activity {

	protected WebView webView;
	private String url;
	private String topTitle = null;
	private TextView titleTx;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WMCPResourceUtil.getLayoutId(WMWebViewActivity.this,
				"wm_activity_webview"));
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// Only addresses that URLUtil accepts as http or asset URLs pass; anything else, including
		// an empty string, closes the screen at once.
		if (url == null || url.length() <= 0
				|| (URLUtil.isHttpUrl(url) == false && URLUtil.isAssetUrl(url) == false)) {
			WMLog.e("url为空或者无效");
			finish();
			return;
		}
		
		try{
			// Title stays null when the extra is absent, which lets onReceivedTitle use the page's
			// own title.
			topTitle = intent.getStringExtra("title");
		}catch(Exception ex){}
		initWebview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		titleTx = (TextView) findViewById(WMCPResourceUtil.getId(
				WMWebViewActivity.this, "title"));
		back = (Button) findViewById(WMCPResourceUtil.getId(
				WMWebViewActivity.this, "htp_back"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftBtnClick();
			}
		});

		webView = (WebView) findViewById(WMCPResourceUtil.getId(
				WMWebViewActivity.this, "htp_webview"));
		// Loading starts before JavaScript is enabled and before the clients are set on the next
		// lines.
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView and reported as handled, so no
				// link leaves the app.
				webView.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title passed by the caller replaces every title the page reports.
				if(topTitle != null){
					title = topTitle;
				}
				WMLog.e("title:" + title);
				titleTx.setText(title);
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes the back key-down while the WebView has focus, so the hardware back key
				// neither navigates the page nor closes the screen.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 返回按钮：网页可后退时后退，否则关闭页面
	 */
	private void onLeftBtnClick() {
		// Steps back one history entry when there is one; on the first page it closes the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

}
