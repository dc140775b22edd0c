package com.nortavo.example;

import android.app.Activity;
import android.os.Bundle;

import com.lanvadex.means.PermissionUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.NortaVo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestManager;
import com.nortavo.platform.common.WMConsts;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game. It holds the ZSmultil asset and plays the host's part: the aggregator SDK
 * (its stand-in in stubs/java) loads the NortaVo plug-in, the game inits it, asks for login once
 * init succeeded, forwards its lifecycle and uses PermissionUtil. The extras "cfg_url" and
 * "aggregator_url" point the SDK at the stand-in servers; "heard" keeps what the SDK told it.
 */
public class GameActivity extends Activity {
	public final List<String> heard = new ArrayList<>();
	private PermissionUtil permissionUtil;
	private ZsPlatform platform;

	private final TgPlatFormListener listener = new TgPlatFormListener() {
		public void InitCallback(int code, Bundle bundle) {
			hear("InitCallback " + code + " isexit=" + bundle.getBoolean("isexit"));
			if (code == 1) {
				platform.login(1);
			}
		}

		public void LoginCallback(int code, Bundle bundle) {
			hear("LoginCallback " + code);
		}

		public void ChangeAccountCallback(int code, Bundle bundle) {
			hear("ChangeAccountCallback " + code);
		}

		public void payCallback(int code, Bundle bundle) {
			hear("payCallback " + code);
		}

		public void ExitCallback(int code, Bundle bundle) {
			hear("ExitCallback " + code);
		}
	};

	private void hear(String what) {
		heard.add(what);
		System.out.println("game heard: " + what);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("cfg_url")) {
			WMConsts.CFG_URL = WMConsts.CFG_URL_BACK = getIntent().getStringExtra("cfg_url");
			RequestManager.SERVER_URL = getIntent().getStringExtra("aggregator_url");
		}
		permissionUtil = new PermissionUtil(this);
		permissionUtil.initPermission();
		platform = new NortaVo(this, new InitBeanmayi("example-game"), listener);
		platform.init(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		platform.onResume();
		permissionUtil.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		platform.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		platform.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
		platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
