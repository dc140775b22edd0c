/*
 * Initializes WMPlatform in onCreate and records each SDK callback as a line in heard, which the
 * tests poll. Its buttons and its public login, pay and enterGame methods let tests trigger SDK
 * calls, and onResume, onPause and onDestroy are forwarded to WMPlatform.
 */
package com.nortavo.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.listener.WMInitListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A game that embeds WMPlatform directly, as README's snippet shows, for the tests. The extra
 * "cfg_url" points the SDK's config at the stand-in server; "heard" keeps what the SDK told it.
 */
public class TestGame extends Activity {
	/**
	 * Filled in the order callbacks arrive, e.g. "init completed", "login <name>" or "pay failed:
	 * <message>".
	 */
	public final List<String> heard = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cfgUrl = getIntent().getStringExtra("cfg_url");
		// The config URLs are only overwritten when "cfg_url" is given; otherwise the values
		// already set, such as those from SdkTestBase.resetSdk, stay in place.
		if (cfgUrl != null) {
			WMConsts.CFG_URL = cfgUrl;
			WMConsts.CFG_URL_BACK = getIntent().getStringExtra("cfg_url_back");
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addButton(layout, "登录", v -> login());
		addButton(layout, "充值6元", v -> pay("6"));
		addButton(layout, "进入游戏", v -> enterGame());
		addButton(layout, "注销", v -> WMPlatform.getInstance().doLogout());
		setContentView(layout);

		// Runs after the config URLs are set, so init uses the URLs this intent supplied.
		WMPlatform.getInstance().init(this, WMPlatform.WMPlatformDirection.Landscape, "example-appkey", "example-secret",
				"示例游戏", getPackageName(), new WMInitListener() {
					@Override
					public void onInitCompleted() {
						heard.add("init completed");
					}

					@Override
					public void onInitFailed(String msg) {
						heard.add("init failed: " + msg);
					}
				});
	}

	private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}

	/**
	 * The result goes into heard as "login <user name>" or "login failed: <message>".
	 */
	public void login() {
		WMPlatform.getInstance().doLogin(new WMLoginListener() {
			@Override
			public void onLoginCompleted(WMUser user) {
				heard.add("login " + user.getUserName());
			}

			@Override
			public void onLoginFailed(WMError error) {
				heard.add("login failed: " + error.message);
			}
		});
	}

	public void pay(String amount) {
		WMPayInfo info = new WMPayInfo();
		info.setAmount(amount);
		info.setName("钻石");
		info.setDescription(amount + "元钻石");
		info.setServerId("1");
		// The current time in milliseconds gives each call its own order id, "game-" followed by
		// that number.
		info.setOrderId("game-" + System.currentTimeMillis());
		info.setExtendInfo("role-1");
		WMPlatform.getInstance().doPay(info, new WMPayListener() {
			@Override
			public void onPayCompleted() {
				heard.add("paid");
			}

			@Override
			public void onPayFailed(WMError error) {
				heard.add("pay failed: " + error.message);
			}
		});
	}

	/**
	 * Sends role data (server id, role id, name, level) under "stat/role"; StartTest expects the
	 * server to record it under "stat-api/stat/role".
	 */
	public void enterGame() {
		HashMap<String, String> role = new HashMap<>();
		role.put("sid", "1");
		role.put("roleid", "r1");
		role.put("rolename", "勇者");
		role.put("rolelevel", "1");
		WMPlatform.statistics("stat/role", role);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WMPlatform.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WMPlatform.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destory is the method name as WMPlatform spells it; StartTest checks that it detaches
		// the float panel.
		WMPlatform.getInstance().destory();
	}
}
