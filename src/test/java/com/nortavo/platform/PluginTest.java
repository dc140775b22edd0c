/*
 * Drives the NortaVo plugin end to end under Robolectric: each flow builds a host activity, points
 * RequestManager.SERVER_URL at the test server's aggregator path, inits the plugin, then walks
 * login, payment, role reports and logout through the SDK's own screens. Every TgPlatFormListener
 * callback is logged as a short string in heard, so tests wait on or assert exact entries such as
 * "login 1". plugin() must run before signIn or payScreen, because it sets host and the server URL
 * they use. The last test checks PermissionUtil on its own plain activity.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.lanvadex.means.PermissionUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.NortaVo;
import com.lanvadex.msdk.http.RequestManager;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.api.WMPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PluginTest extends SdkTestBase {
	/**
	 * Ordered log of callback strings; JUnit builds a new instance per test, so it starts empty
	 * and its first entry is always the init answer.
	 */
	private final List<String> heard = new ArrayList<>();
	/**
	 * Set by plugin(); null until then, so signIn and payScreen depend on plugin() having run.
	 */
	private Activity host;

	/**
	 * Each callback becomes "<kind> <code>"; only init also appends the isexit flag, giving e.g.
	 * "init 1 true".
	 */
	private final TgPlatFormListener listener = new TgPlatFormListener() {
		public void InitCallback(int code, Bundle bundle) {
			heard.add("init " + code + " " + bundle.getBoolean("isexit"));
		}

		public void LoginCallback(int code, Bundle bundle) {
			heard.add("login " + code);
		}

		public void ChangeAccountCallback(int code, Bundle bundle) {
			heard.add("change " + code);
		}

		public void payCallback(int code, Bundle bundle) {
			heard.add("pay " + code);
		}

		public void ExitCallback(int code, Bundle bundle) {
			heard.add("exit " + code);
		}
	};

	/**
	 * SERVER_URL is set before the plugin is built so requests taken from
	 * RequestManager.SERVER_URL reach the test server, and the wait returns once init has
	 * answered.
	 */
	private NortaVo plugin() throws Exception {
		RequestManager.SERVER_URL = server.base() + "aggregator/";
		host = Robolectric.buildActivity(Activity.class).setup().get();
		NortaVo plugin = new NortaVo(host, new InitBeanmayi("game-1"), listener);
		plugin.init(true);
		waitFor("init", () -> !heard.isEmpty());
		return plugin;
	}

	/**
	 * The account is registered on the server first so the typed credentials exist; the method
	 * does not wait for the login callback, so callers wait for "login <code>" or "change <code>"
	 * themselves.
	 */
	private void signIn(NortaVo plugin, String name, int ifchange) throws Exception {
		register(name, "secret1");
		plugin.login(ifchange);
		// Runs the main looper so the auto-login start is queued before startNext reads it.
		shadowOf(Looper.getMainLooper()).idle();
		// The SDK opens the auto-login screen from the host and the login screen from there, so
		// the two starts are taken in that order.
		WMLoginActivity login = startNext(startNext(host, WMAutoLoginActivity.class), WMLoginActivity.class);
		click(login, "reg_type_choose_login");
		type(login, "login_account_et", name);
		type(login, "login_pwd_et", "secret1");
		click(login, "login_commit");
	}

	@Test
	public void initReadsTheAssetKeysAndAnswersWithIsexit() throws Exception {
		plugin();
		assertEquals("init 1 true", heard.get(0));
		assertEquals("example-appkey", data().mAppKey);
		assertEquals("示例游戏", data().gameName);
		assertEquals(WMPlatform.WMPlatformDirection.Landscape, data().mDirection);
	}

	/** A host whose assets lack the ZSmultil file. */
	public static class HostWithoutAsset extends Activity {
		@Override
		public android.content.res.AssetManager getAssets() {
			// Resources.getSystem() carries only framework resources, so none of the app's asset
			// files can be opened through this host.
			return android.content.res.Resources.getSystem().getAssets();
		}
	}

	@Test
	public void initWithoutTheAssetStillAnswers() throws Exception {
		Activity bare = Robolectric.buildActivity(HostWithoutAsset.class).setup().get();
		new NortaVo(bare, new InitBeanmayi("game-1"), listener).init(true);
		waitFor("init", () -> !heard.isEmpty());
		// With the asset missing, the direction still ends up Landscape, the same value the asset
		// gives in the test above.
		assertEquals(WMPlatform.WMPlatformDirection.Landscape, data().mDirection);
	}

	@Test
	public void loginIsConfirmedByTheAggregatorServer() throws Exception {
		NortaVo plugin = plugin();
		signIn(plugin, "agg1", 1);
		waitFor("login callback", () -> heard.contains("login 1"));
		assertTrue(LoginInfomayi.zhognshangToken.length() > 0);
	}

	@Test
	public void aggregatorRefusalGoesToChangeAccountWhenChanging() throws Exception {
		NortaVo plugin = plugin();
		// Switched after init, so only the login confirmation goes to a port where nothing
		// answers; with ifchange 2 the failure must arrive as ChangeAccountCallback with code 2.
		RequestManager.SERVER_URL = "http://127.0.0.1:9/";
		signIn(plugin, "agg2", 2);
		waitFor("change callback", () -> heard.contains("change 2"));
	}

	/**
	 * Logs a fresh account in, asks to pay 6 with the given goods keys, and returns the pay screen
	 * the SDK started.
	 */
	private WMPayActivity payScreen(String name) throws Exception {
		NortaVo plugin = plugin();
		signIn(plugin, name, 1);
		waitFor("login", () -> heard.contains("login 1"));
		HashMap<String, String> info = new HashMap<>();
		info.put("money", "6");
		info.put("goodName", "钻石");
		info.put("server", "1");
		info.put("gooddescribe", "6元钻石");
		plugin.pay(host, info);
		// peekNextStartedActivity leaves the intent queued for startNext; String.valueOf turns a
		// missing intent into "null", so the loop keeps waiting instead of failing.
		waitFor("pay screen", () -> String.valueOf(shadowOf(host.getApplication()).peekNextStartedActivity()).contains("WMPayActivity"));
		return startNext(host, WMPayActivity.class);
	}

	@Test
	public void payTakesTheServerOrderAndReportsTheOutcome() throws Exception {
		WMPayActivity pay = payScreen("agg3");
		// The order id is taken from the server's reply, which prefixes it with "AG".
		assertTrue(data().mPayInfo.getOrderId().startsWith("AG"));
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// Backing out shows a confirm dialog; pressing its OK button ends the payment with pay
		// callback code 2.
		view(ShadowDialog.getLatestDialog(), "dialog_ok").performClick();
		assertTrue(heard.contains("pay 2"));
	}

	/** Alipay's stand-in set to paid, for this test alone. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
			// Every payV2 call in this test returns this fixed status map, which the test expects
			// to yield pay callback 1.
			return java.util.Collections.singletonMap("resultStatus", "9000");
		}
	}

	/**
	 * instrumentedPackages is needed so Robolectric instruments the Alipay classes and PaidPayTask
	 * can replace payV2.
	 */
	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
	public void aPaidOrderGivesPayCallbackOne() throws Exception {
		WMPayActivity pay = payScreen("agg6");
		click(pay, "wmpbtn_alipay_portrait");
		click(pay, "btn_pay_next_portrait");
		waitFor("paid", () -> heard.contains("pay 1"));
	}

	@Test
	public void payWithoutAnOrderDoesNothing() throws Exception {
		NortaVo plugin = plugin();
		// payPaltform is private, so it is called by reflection with empty params, an empty goods
		// map and an empty JSON reply.
		java.lang.reflect.Method pay = NortaVo.class.getDeclaredMethod("payPaltform", com.lanvadex.msdk.http.RequestParams.class,
				android.content.Context.class, HashMap.class, JSONObject.class);
		pay.setAccessible(true);
		pay.invoke(plugin, new com.lanvadex.msdk.http.RequestParams(), host, new HashMap<String, String>(), new JSONObject());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(data().mPayInfo);
		// Only the init entry is logged, so an empty reply neither stores a pay order nor fires
		// any callback.
		assertEquals(1, heard.size());
	}

	@Test
	public void roleEventsAreReported() throws Exception {
		NortaVo plugin = plugin();
		signIn(plugin, "agg4", 1);
		waitFor("login", () -> heard.contains("login 1"));
		HashMap<String, String> role = new HashMap<>();
		role.put("serverId", "7");
		role.put("roleLevel", "12");
		for (String event : new String[] {"createRoleInfo", "postRoleLevel", "enterGameView"}) {
			plugin.sendInfoAboutGame(event, role);
		}
		// Each of the three events must produce its own role report, with serverId sent as sid and
		// roleLevel as rolelevel.
		waitFor("three role reports", () -> server.reports.stream().filter(r -> r.startsWith("stat-api/stat/role") && r.contains("sid=7")
				&& r.contains("rolelevel=12")).count() == 3);
	}

	@Test
	public void logoutAndLifecycleForwardToThePlatform() throws Exception {
		NortaVo plugin = plugin();
		signIn(plugin, "agg5", 1);
		waitFor("login", () -> heard.contains("login 1"));
		plugin.onPause();
		plugin.onResume();
		plugin.zhuxiao(host);
		assertNull(data().mUser);
		// Logging out clears both the stored user and the aggregator token, the token becoming an
		// empty string rather than null.
		assertEquals("", LoginInfomayi.zhognshangToken);
		plugin.onDestroy();
	}

	@Test
	public void permissionHelperAsksAgainUntilBothAreGranted() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionUtil util = new PermissionUtil(game);
		// initPermission returns false while permissions are missing and asks for both at once.
		assertTrue(!util.initPermission());
		assertEquals(2, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);
		String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
		// One grant and one denial under request code 10001 still count as not granted.
		assertTrue(!util.onRequestPermissionsResult(10001, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
		// While a permission is missing, onResume returns 2 and leaves a dialog open; once both
		// are granted it returns 3 and that dialog is gone.
		assertEquals(2, util.onResume());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		assertEquals(3, util.onResume());
		assertTrue(!dialog.isShowing());
	}
}
