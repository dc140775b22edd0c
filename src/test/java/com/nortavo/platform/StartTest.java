/*
 * Starts the SDK in several ways against the test servers that SdkTestBase runs for this class,
 * then checks what can be seen from outside. That covers the game's init callback, config values
 * taken from the server, lines the server recorded in reports, and events the socket server
 * logged. Results come back asynchronously, so each check polls with waitFor. Two tests point the
 * config URLs at an address that refuses connections, to exercise the backup URL and the failure
 * dialog.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nortavo.example.GameActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMFloatPanel;
import com.nortavo.platform.common.WMStatistics;
import com.nortavo.platform.common.WMUtils;
import com.ss.android.common.applog.TeaAgent;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends SdkTestBase {
	/**
	 * Port 9 on the loopback address, where the tests expect no server to accept a connection, so
	 * a config URL pointing here behaves as unreachable.
	 */
	private static final String DEAD = "http://127.0.0.1:9/api/cfg/index/";

	/**
	 * Prefix match only, so the rest of a report line, such as the fields that were sent, does not
	 * matter; e.g. "api/stat/active" matches the activation report.
	 */
	private boolean reported(String prefix) {
		return server.reports.stream().anyMatch(r -> r.startsWith(prefix));
	}

	@Test
	public void fullInitReadsConfigReportsActivationAndOpensSocket() throws Exception {
		TestGame game = startGame();
		// Index 0 is the first callback the game heard, so init must report success before
		// anything else reaches heard.
		assertEquals("init completed", game.heard.get(0));
		// LOGIN_URL ending at the server's base shows the config fetched from the server has been
		// applied.
		assertEquals(server.base() + "login/", WMConsts.LOGIN_URL);
		waitFor("activation report", () -> reported("api/stat/active"));
		waitFor("socket status", () -> socket.events.stream().anyMatch(e -> e.startsWith("status") && e.contains("status=0")));
	}

	@Test
	public void theExampleGameInitsThroughThePluginAndAsksForLogin() throws Exception {
		// Without "cfg_url", GameActivity sets neither the config URLs nor
		// RequestManager.SERVER_URL, so both extras are needed to reach this class's servers.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, new android.content.Intent()
				.putExtra("cfg_url", server.cfgUrl()).putExtra("aggregator_url", server.base() + "aggregator/")).setup().get();
		waitFor("init", () -> !game.heard.isEmpty());
		// On code 1, GameActivity calls login(1), so the next screen started must be the
		// auto-login activity; startNext asserts that.
		assertEquals("InitCallback 1 isexit=false", game.heard.get(0));
		startNext(game, com.nortavo.platform.activity.WMAutoLoginActivity.class);
	}

	@Test
	public void initFallsBackToTheBackupConfigUrl() throws Exception {
		// The primary URL is dead and the backup works, so "init completed" can only come from
		// init retrying with CFG_URL_BACK.
		TestGame game = Robolectric.buildActivity(TestGame.class, new android.content.Intent()
				.putExtra("cfg_url", DEAD).putExtra("cfg_url_back", server.cfgUrl())).setup().get();
		waitFor("init", () -> !game.heard.isEmpty());
		assertEquals("init completed", game.heard.get(0));
	}

	@Test
	public void initFailingTwiceTellsTheGameAndShowsTheDialog() throws Exception {
		TestGame game = Robolectric.buildActivity(TestGame.class, new android.content.Intent()
				.putExtra("cfg_url", DEAD).putExtra("cfg_url_back", DEAD)).setup().get();
		waitFor("init", () -> !game.heard.isEmpty());
		assertEquals("init failed: init fail", game.heard.get(0));
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
		// Ids are looked up by resource name at run time, and the expected text is the
		// sdkInitFailed string.
		TextView msg = ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier("dialog_msg", "id", game.getPackageName()));
		assertEquals(game.getString(game.getResources().getIdentifier("sdkInitFailed", "string", game.getPackageName())), msg.getText().toString());
	}

	@Test
	public void shortInitStartsSocketAndActivationAtOnce() throws Exception {
		// No TestGame runs here, so the test copies the socket and API URLs into WMConsts itself
		// before the five-argument init, which takes no listener.
		WMConsts.SOCKET_URL = (String) server.config.get("SOCKET_URL");
		WMConsts.API_URL = server.base() + "api/";
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WMPlatform.getInstance().init(game, WMPlatform.WMPlatformDirection.Portrait, "short-key", "secret", "channel");
		waitFor("activation", () -> reported("api/stat/active"));
		waitFor("socket status", () -> socket.events.stream().anyMatch(e -> e.contains("short-key")));
	}

	@Test
	public void roleStatisticsReachTheServerAndTheSocket() throws Exception {
		TestGame game = startGame();
		// Waits for the socket to show activity first, so the role status that follows has a
		// connection to go over.
		waitFor("socket", () -> !socket.events.isEmpty());
		game.enterGame();
		// enterGame sends "stat/role", which the server records under "stat-api/".
		waitFor("role report", () -> reported("stat-api/stat/role"));
		waitFor("role status", () -> socket.events.stream().anyMatch(e -> e.contains("status=4")));
	}

	@Test
	public void lifecycleSwitchesSocketAndToutiaoAndDestoryClosesThePanel() throws Exception {
		// The server is shared by every test in this class, so the finally block turns this flag
		// back to 0.
		server.config.put("OPEN_TOUTIAO_SDK", 1);
		try {
			TestGame game = startGame();
			assertEquals("standin", TeaAgent.config.channel);
			WMPlatform.getInstance().onPause(game);
			assertTrue(TeaAgent.events.contains("pause"));
			WMPlatform.getInstance().onResume(game);
			assertTrue(TeaAgent.events.contains("resume"));
			// Snapshot of the event count, so the wait below only succeeds on events logged after
			// onResume.
			int before = socket.events.size();
			waitFor("socket again", () -> socket.events.size() > before);
			WMPlatform.getInstance().showFloatPanel();
			waitFor("panel", () -> floatButton() != null && floatButton().isAttachedToWindow());
			WMPlatform.getInstance().destory();
			assertFalse(floatButton().isAttachedToWindow());
		} finally {
			server.config.put("OPEN_TOUTIAO_SDK", 0);
		}
	}

	/**
	 * Reads the private main_btn of the WMFloatPanel singleton, and turns any reflection failure
	 * into an AssertionError so the test fails instead of throwing a checked exception.
	 */
	static View floatButton() {
		try {
			Field field = WMFloatPanel.class.getDeclaredField("main_btn");
			field.setAccessible(true);
			return (View) field.get(WMFloatPanel.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void heartbeatIsEmittedWhileConnected() throws Exception {
		startGame();
		waitFor("heartbeat", () -> socket.events.stream().anyMatch(e -> e.startsWith("heartbeatmonitor")));
	}

	@Test
	public void caughtExceptionsAreUploaded() throws Exception {
		startGame();
		WMExceptionUtil.uploadLog(new IllegalStateException("boom"));
		waitFor("upload", () -> server.reports.stream().anyMatch(r -> r.startsWith("exception/") && r.contains("boom")));
	}

	@Test
	public void screenStatisticsAreSigned() throws Exception {
		startGame();
		// The report line carries the sent fields as text between '{' and the last character,
		// split on ", " and on each pair's first '='. The expected signature joins the fields in
		// key order, ends with '&', appends a fixed suffix and takes the MD5. With appTime=123,
		// the string hashed is
		// "appClient=Android&appTime=123&channel1=sdk&channel2=StartTest&stat_key=activity_view&t4a".
		new WMStatistics("StartTest").doStatistics("activity_view");
		waitFor("statistics", () -> reported("statistics/"));
		String line = server.reports.stream().filter(r -> r.startsWith("statistics/")).findFirst().get();
		HashMap<String, String> sent = new HashMap<>();
		for (String pair : line.substring(line.indexOf('{') + 1, line.length() - 1).split(", ")) {
			sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		String signed = "appClient=Android&appTime=" + sent.get("appTime") + "&channel1=sdk&channel2=StartTest&stat_key=activity_view&";
		assertEquals(WMUtils.getMD5(signed + "t4a"), sent.get("appToken"));
	}
}
