/*
 * Web screen that loads a URL from the intent after merging the user's token entries into its
 * query string. onCreate reads the title, url and blank extras. blank decides whether links tapped
 * in the page open in an external app or inside this WebView. The left title button walks back
 * through page history before leaving the screen.
 */
package com.nortavo.platform.activity.Float;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.common.WMWebViewHelper;
import com.nortavo.platform.presenter.Float.WMFloatWebViewPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatWebViewInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class WMFloatWebViewActivity extends WMFloatBaseActivity<WMFloatWebViewInterface, WMFloatWebViewPresenter> implements WMFloatWebViewInterface {
	protected WebView webView;
	private String webViewUrl;
	private String webViewTitle;
	/**
	 * Defaults to true, and onCreate reads it from the intent with the same default.
	 */
	private Boolean blank = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = "wm_activity_float_webview";
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		webViewTitle = intent.getStringExtra("title");
		setTitle(webViewTitle);
		webViewUrl = intent.getStringExtra("url");
		blank = intent.getBooleanExtra("blank", true);
		
		HashMap<String,String> loginInfo = WMUtils.getToken();
		URL url;
		try {
			url = new URL(webViewUrl);
			// Query parameters are merged after the token entries, so a key present in both keeps
			// the URL's value. If the URL fails to parse, its own query is not merged, and the
			// rebuilt URL carries only the token entries.
			HashMap<String,String> params = WMUtils.parsStringToMap(url.getQuery(),true);
			if(params != null){
				loginInfo.putAll(params);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		WMLog.e("URL start:"+webViewUrl);
		if(webViewUrl.length() > 0){
			String[] arrSplit=webViewUrl.split("[?]");
			webViewUrl = arrSplit[0] + "?" + WMUtils.mapToParsString(loginInfo,true);
		}
		WMLog.e("URL finish:"+webViewUrl);
		
		initView();
		
	}
	@Override
	protected WMFloatWebViewPresenter newPersenter() {
		return new WMFloatWebViewPresenter();
	}
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		webView = (WebView)findViewById(WMCPResourceUtil.getId(this, "wm_float_webview"));
		ProgressBar progressBar = (ProgressBar) findViewById(WMCPResourceUtil.getId(this,"wm_float_webview_progressbar"));
		WMWebViewHelper.webViewInit(webView,progressBar,webViewUrl, new WebViewClient() {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(blank){
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						WMFloatWebViewActivity.this.startActivity(intent);
					} catch (Exception e) {
						// Reached when no app can open the link.
						WMUtils.doShowToast("未发现对应的方法");
					}
				}else{
					view.loadUrl(url);
				}
                // Returning true stops the WebView from loading the link itself, so in blank mode
                // the current page stays.
                return true;
            }
		});
			
	}
	/**
	 * reload
	 */
	public void reload(){
		// Loads the rebuilt URL from onCreate, not whichever page is currently shown.
		this.webView.loadUrl(webViewUrl);
	}
	@Override
	protected void onLeftBtnClick() {
		// The back button goes through page history first, and only leaves the screen when there
		// is none.
		if (webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
		}else{
			super.onLeftBtnClick();
		}
	}
	
}
