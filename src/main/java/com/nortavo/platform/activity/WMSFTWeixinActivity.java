package com.nortavo.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMJsSFTHook;

/**
 * 微信sft支付
 */
public class WMSFTWeixinActivity extends Activity {
	private WebView webView;
	private String contents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WMCPResourceUtil.getLayoutId(WMSFTWeixinActivity.this,
				"wm_activity_webview"));
		Intent intent = getIntent();
		// Payment HTML is read from the extra named "context"; when it is null or empty the screen
		// finishes before any view is set up.
		contents = intent.getStringExtra("context");
		if (contents == null || contents.length() <= 0) {
			WMLog.e("pay contents为空或者无效");
			finish();
			return;
		}
		initWebview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		TextView topTitle = (TextView) findViewById(WMCPResourceUtil.getId(
				WMSFTWeixinActivity.this, "title"));
		topTitle.setText("微信支付");

		Button back = (Button) findViewById(WMCPResourceUtil.getId(
				WMSFTWeixinActivity.this, "htp_back"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftBtnClick();
			}
		});

		webView = (WebView) findViewById(WMCPResourceUtil.getId(
				WMSFTWeixinActivity.this, "htp_webview"));
		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are on so the payment page can run its scripts and call the
		// wmsdk bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Exposes a WMJsSFTHook built with this activity to page scripts under the name "wmsdk".
		webView.addJavascriptInterface(new WMJsSFTHook(this), "wmsdk");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean exception = false;
				WMLog.e("real_url:" + url);
				// Only URLs with this exact prefix are sent out as an ACTION_VIEW intent; the
				// WebView itself never loads them.
				if (url.startsWith("weixin://wap/pay?")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						// A failed startActivity, such as no app handling the weixin scheme, sets
						// the flag that shows the install toast and closes the screen.
						exception = true;
					}
					if (exception) {
						WMUtils.doShowToast("请安装微信后再使用微信充值");
						finish();
					}
					return true;
				} else {
					// Returning false lets the WebView load every other URL itself.
					return false;
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		WMLog.e(contents);

		// initWebview runs from onCreate on the UI thread, so runOnUiThread executes this load at
		// once; with a null base URL the HTML is loaded as a string with no page origin.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);
			}
		});
	}

	/**
	 * 返回按钮：返回未支付结果并关闭页面
	 */
	private void onLeftBtnClick() {
		Intent intent = new Intent();
		// The caller receives RESULT_FIRST_USER with resultStatus set to RESULT_CANCELED and
		// resultCode "nopay".
		intent.putExtra("resultStatus", RESULT_CANCELED);
		intent.putExtra("resultCode", "nopay");
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}
}
