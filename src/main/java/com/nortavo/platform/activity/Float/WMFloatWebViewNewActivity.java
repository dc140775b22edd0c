/*
 * Web screen that loads a URL from the intent after merging the user's token entries and the app
 * key into its query string. When an ext_url extra is present, a question icon in the title opens
 * that URL in another instance of this same screen. The blank extra decides whether tapped links
 * open in an external app or inside the WebView. The left title button walks back through page
 * history before leaving.
 */
package com.nortavo.platform.activity.Float;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.common.WMWebViewHelper;
import com.nortavo.platform.presenter.Float.WMFloatWebViewPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatWebViewInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class WMFloatWebViewNewActivity extends WMFloatBaseActivity<WMFloatWebViewInterface, WMFloatWebViewPresenter> implements WMFloatWebViewInterface {
	protected WebView webView;
	private String webViewUrl;
	private String webViewTitle;
	private String questionUrl;
	private Boolean blank = true;
	private Boolean isClick=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = "wm_activity_float_webview_new";
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		webViewTitle = intent.getStringExtra("title");
		setTitle(webViewTitle);
		webViewUrl = intent.getStringExtra("url");
		// ext_url controls the question icon. When it is null or empty, the icon's visibility is
		// left as the layout sets it.
		questionUrl= intent.getStringExtra("ext_url");
		blank = intent.getBooleanExtra("blank", true);
		
		ImageView question = (ImageView) findViewById(WMCPResourceUtil.getId(this, "wm_title_question"));
		if(questionUrl!=null && !"".equals(questionUrl)){
			question.setVisibility(View.VISIBLE);
			question.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isClick==true){//屏蔽双击
						return;
					}else{
						isClick=true;
						// The new instance gets an empty ext_url, so its own icon logic is
						// skipped. It reuses this title and passes no blank extra, so links there
						// default to opening externally.
						Intent intent = new Intent(WMFloatWebViewNewActivity.this, WMFloatWebViewNewActivity.class);
						intent.putExtra("url", questionUrl);
						intent.putExtra("ext_url","");
						intent.putExtra("title", webViewTitle);
						startActivity(intent);
						isClick=false;
					}
				}
			});			
		}
		
		HashMap<String,String> loginInfo = WMUtils.getToken();
		URL url;
		try {
			url = new URL(webViewUrl);
			// Query parameters are merged after the token entries, so the URL's value wins on a
			// shared key. If the URL fails to parse, its query is not merged.
			HashMap<String,String> params = WMUtils.parsStringToMap(url.getQuery(),true);
			if(params != null){
				loginInfo.putAll(params);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Written after the merge, so the data center's app key replaces any appkey that came from
		// the token or the query.
		loginInfo.put("appkey", WMDataCenter.getInstance().mAppKey);
		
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
						WMFloatWebViewNewActivity.this.startActivity(intent);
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
