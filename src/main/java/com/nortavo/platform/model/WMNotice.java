/*
 * Fetches and shows the game news notice in a centered popup. getContents requests the notice HTML
 * for the app key and, if showNotice has already set the webView field, loads that HTML into it.
 * showNotice builds the popup, dims the activity window and points the web view at the news page.
 * On dismissal it restores the window and can report the login through the given listener.
 */
package com.nortavo.platform.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.common.WMWebViewHelper;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.request.WMNullResponeParser;

public class WMNotice {

	public WebView webView = null;

	public boolean isLoading = false;

	public boolean showNotice = false;

	public String contents = null;

	public PopupWindow mPopupWindow;

	public void getContents() {
		isLoading = true;
		String publicKey = WMDataCenter.getInstance().mAppKey;
		// The app key is appended straight to the path, so key abc gives API_URL +
		// "/api/news/get/abc".
		String url = WMConsts.API_URL + "/api/news/get/" + publicKey;
		WMNullResponeParser parser = new WMNullResponeParser();
		parser.get(url, null, new WMRequestListener() {

			@Override
			public void onFailed(WMError error) {
				WMLog.e("获取公告失败，error=" + error.message);
			}

			@Override
			public void onCompleted(WMHttpEntity httpEntity) {
				if (httpEntity.isCompleted) {
					WMLog.i("获取公告成功");
					// Code "0" marks success, and the data object's html field is the notice body;
					// if that field is missing, contents stays null and nothing is loaded.
					if (httpEntity.code != null && httpEntity.code.equals("0")) {
						showNotice = true;
						if (httpEntity.dataObject != null) {
							try {
								contents = httpEntity.dataObject
										.getString("html");
							} catch (Exception e) {
								WMLog.e("data error");
								contents = null;
							}
							if (webView != null
									&& !WMUtils.isNullOrEmpty(contents)) {
								webView.loadDataWithBaseURL(null, contents,
										"text/html", "UTF-8", null);
							}
						}
					}
				} else {
					WMLog.e("获取公告失败，error=" + httpEntity.message);
				}
			}
		});
	}

	public void showNotice(final Activity context,
			final WMLoginListener mLoginListener) {
		// A popup already showing is dismissed first, which also runs its dismiss listener, so
		// only one notice is up at a time.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		View.OnClickListener closeOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field at click time, so it closes whichever popup is current.
				mPopupWindow.dismiss();
			}

		};
		final WindowManager.LayoutParams layoutParams = context.getWindow()
				.getAttributes();
		// Dims the activity behind the popup; this takes effect when the attributes are set back
		// below, and onDismiss restores alpha 1.
		layoutParams.alpha = 0.5f;

		LayoutInflater mInflater = LayoutInflater.from(context);

		final View view = mInflater.inflate(WMCPResourceUtil.getLayoutId(context,
				"wm_game_news_view"), null);

		WindowManager wm = context.getWindowManager();
		int width = 0;
		int height = 0;
		// The size is a share of the display: 80% of the width, and 60% of the height in portrait
		// or 80% in landscape, so 1080x1920 portrait gives 864x1152.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
			height = (int) (wm.getDefaultDisplay().getHeight() * 0.6);
		} else {
			width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
			height = (int) (wm.getDefaultDisplay().getHeight() * 0.8);
		}
		view.setMinimumWidth(width);
		view.setMinimumHeight(height);

		ImageView closeButton = (ImageView) view.findViewById(WMCPResourceUtil
				.getId(context, "btn_close"));
		closeButton.setOnClickListener(closeOnClickListener);

		webView = (WebView) view.findViewById(WMCPResourceUtil.getId(context,
				"wm_notice_webview"));
		ProgressBar bar = (ProgressBar) view.findViewById(WMCPResourceUtil
				.getId(context, "wm_notice_webview_progressbar"));
		WMWebViewHelper.webViewInit(webView, bar, WMConsts.NEWS_URL
				+ WMDataCenter.getInstance().mAppKey,
				new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every link clicked in the notice opens in an external viewer through
						// ACTION_VIEW, not inside the popup.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
						return true;
					}

				});

		mPopupWindow = new PopupWindow(view, width, height, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						layoutParams.alpha = 1f;
						context.getWindow().setAttributes(layoutParams);
						if (mLoginListener != null) {
							mLoginListener
									.onLoginCompleted(WMDataCenter
											.getInstance().mUser);
						}
					}
				});
		// 设置PopupWindow弹窗的出现和消失动画
		context.getWindow().setAttributes(layoutParams);
		mPopupWindow.setAnimationStyle(WMCPResourceUtil.getStyleId(
				context, "PopupAnimation"));
		mPopupWindow.update();
		try {
			// The popup is shown 100 ms later on the current thread's looper, and errors in either
			// step are uploaded through WMExceptionUtil instead of being thrown.
			Handler mHandler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					try {
						mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
					} catch (Exception e) {
						WMExceptionUtil.uploadLog(e);
					}
				}
			};
			mHandler.postDelayed(r, 100);
		} catch (Exception e) {
			WMExceptionUtil.uploadLog(e);
		}
	}

	public int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is
		// 28.
		return (int) (dp * scale + 0.5f);
	}

}
