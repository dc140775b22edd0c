package com.nortavo.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 微信充值
 */
public class WMWeixinActivity extends Activity {

    private WebView webView;
    private String weixin_url;
    private String referer;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WMCPResourceUtil.getLayoutId(this, "wm_activity_webview") );

        Intent intent = this.getIntent();
        // weixin_url is required, and referer is used as the Referer header or as the base URL,
        // depending on the OS release.
        weixin_url = intent.getStringExtra("weixin_url");
        referer = intent.getStringExtra("referer");

        if (null == weixin_url || weixin_url.length() <= 0) {
            WMLog.e("pay weixin_url为空或者无效");
            finish();
            // The return skips initWebview, so nothing loads once finish has been called.
            return;
        }

        initWebview();
    }

    /*
    * 初始化Webview
    * */
    private void initWebview() {
        TextView activityNamne = (TextView)findViewById(WMCPResourceUtil.getId(this, "title") );
        activityNamne.setText("微信支付");

        Button back_btn = (Button)findViewById(WMCPResourceUtil.getId(this, "htp_back") );
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回键
                onLeftBtnClick();
            }
        });

        webView = (WebView)findViewById(WMCPResourceUtil.getId(this, "htp_webview") );

        //启用javascript脚本
        WebSettings settingjs = webView.getSettings();
        settingjs.setJavaScriptEnabled(true);
        // File access stays off, while DOM storage and database storage are on for the payment
        // page's scripts.
        settingjs.setAllowFileAccess(false);
        settingjs.setAppCacheEnabled(true);
        //支持localStorage方法的调用
        settingjs.setDomStorageEnabled(true);
        settingjs.setDatabaseEnabled(true);

        //将js回调桥接到window.wmsdk
        webView.addJavascriptInterface( new WMJsSFTHook(this), "wmsdk" );

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WMLog.e("real_url:" + url);
                boolean override = false;
                if (url.startsWith("weixin://wap/pay?")) {
                    //跳转微信，未安装时提示
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no installed app handles the scheme, so the
                        // user is told to install WeChat and the screen closes.
                        WMUtils.doShowToast("请安装微信后再使用微信充值");
                        finish();
                    }

                    // Stays true even after a failure, so the WebView never tries to load the
                    // weixin scheme itself.
                    override = true;
                }
                return override;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时终止加载
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only delegates to the default; no progress is displayed.
                super.onProgressChanged(view, newProgress);
            }
        });

        /**
         *  服务器端会做Referer检查，请求必须带上Referer：
         *  一般版本调用loadUrl(url, headers)传递Referer，
         *  4.4.3、4.4.4系统则以referer为baseURL加载一段跳转脚本
         */
        WMLog.e(weixin_url);

       if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
        // The URL sits inside a double-quoted JavaScript string within HTML, so it is escaped
        // first to keep it from ending the string or the script tag.
        webView.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + escapeJsString(weixin_url) + "\";</script>", "text/html", "utf-8",null);
       } else {
            Map<String, String> mapHeader = new HashMap<String, String>();
            mapHeader.put("Referer", referer);
            webView.loadUrl(weixin_url, mapHeader);
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || (int) c == 0x2028 || (int) c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /*
    * 左按钮返回
    * */
    private void onLeftBtnClick() {

        // Reached only from the title-bar button; the system back key is not overridden in this
        // class, so it finishes with the default result.
        Intent intent = new Intent();
        intent.putExtra("resultStatus", Activity.RESULT_CANCELED);
        intent.putExtra("resultCode", "nopay");
        // The cancel state travels in the extras as resultStatus RESULT_CANCELED and resultCode
        // "nopay".
        WMWeixinActivity.this.setResult(Activity.RESULT_FIRST_USER, intent);
        finish();
    }

}
