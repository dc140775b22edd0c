package com.lanvadex.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgQQvipListener;
import com.lanvadex.msdk.http.RequestManager;
import com.lanvadex.msdk.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for the aggregator SDK that loads a channel plug-in (the host program, not rebuilt
 * here). The game calls init, login and pay; they run the plug-in's hooks, and the answers of
 * the aggregator's server go back to the game's TgPlatFormListener.
 */
public abstract class ZsPlatform {
	protected Context context;
	protected InitBeanmayi init;
	protected RequestManager requestManager = new RequestManager();
	private final TgPlatFormListener listener;

	public ZsPlatform(Context cxt, InitBeanmayi bean, TgPlatFormListener tgPlatFormListener) {
		this.context = cxt;
		this.init = bean;
		this.listener = tgPlatFormListener;
	}

	public void init(boolean isexit) {
		initPaltform(listener, isexit);
	}

	public void login(int ifchange) {
		loginPaltform(new RequestParams(), new LoginInfomayi(), ifchange);
	}

	public void pay(final Context payContext, final HashMap<String, String> payInfo) {
		requestManager.createOrder(payInfo, init, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String str) {
				try {
					payPaltform(new RequestParams(), payContext, payInfo, new JSONObject(str).getJSONObject("data"));
				} catch (org.json.JSONException e) {
					listener.payCallback(2, new Bundle());
				}
			}

			@Override
			public void onRequestError(String msg) {
				listener.payCallback(2, new Bundle());
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				listener.payCallback(2, new Bundle());
			}
		});
	}

	/** The aggregator's server confirmed the platform login (errno 0) or refused it. */
	protected void loginGetCallBack(String str, int ifchange) {
		int code = 2;
		try {
			JSONObject reply = new JSONObject(str);
			if (reply.getInt("errno") == 0) {
				LoginInfomayi.zhognshangToken = reply.getJSONObject("data").getString("token");
				code = 1;
			}
		} catch (org.json.JSONException e) {
			code = 2;
		}
		if (ifchange == 1) {
			listener.LoginCallback(code, new Bundle());
		} else {
			listener.ChangeAccountCallback(code, new Bundle());
		}
	}

	protected abstract void initPaltform(TgPlatFormListener tgPlatFormListener, boolean isexit);

	protected abstract void loginPaltform(RequestParams loginParams, LoginInfomayi loginInfo, int ifchange);

	protected abstract void payPaltform(RequestParams payParams, Context context, HashMap<String, String> mPayInfo, JSONObject data);

	protected abstract void game_more_realname();

	protected abstract void game_more_realname_login(Bundle loginbl, int ifchange);

	protected abstract void polling_judge();

	protected abstract void overTimePlatfromDeal();

	public abstract void tgpla_qq_members(HashMap<String, String> map, TgQQvipListener tgQQvipListener);

	public abstract void changeAccount1(Context context);

	public void sendInfoAboutGame(String funcName, HashMap<String, String> map) {
	}

	public void exitGame(Context context) {
	}

	public void zhuxiao(Context context) {
		LoginInfomayi.zhognshangToken = "";
	}

	public void changeAccount(Context context) {
		login(2);
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
