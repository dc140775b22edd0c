package com.nortavo.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nortavo.example.GameActivity;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;
import standin.SocketServer;

/** Runs each test class against its own stand-in platform and socket servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static PlatformServer server;
	protected static SocketServer socket;

	@BeforeClass
	public static void startServers() throws Exception {
		server = new PlatformServer();
		socket = new SocketServer();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server.config.put("SOCKET_URL", socket.start(port));
		server.start(0);
	}

	@AfterClass
	public static void stopServers() {
		server.stop();
		socket.stop();
	}

	@Before
	public void resetSdk() throws Exception {
		for (String name : new String[] {"common.WMDataCenter", "api.WMPlatform", "common.WMSocket", "common.WMDBHelper",
				"pay.center.WMSDKPayCenter"}) {
			Field field = Class.forName("com.nortavo.platform." + name).getDeclaredField("mInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
		WMConsts.CFG_URL = server.cfgUrl();
		WMConsts.CFG_URL_BACK = server.cfgUrl();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/** Starts the example game, which inits the SDK, and waits until it heard the result. */
	protected GameActivity startGame() throws InterruptedException {
		Intent intent = new Intent().putExtra("cfg_url", server.cfgUrl()).putExtra("cfg_url_back", server.cfgUrl());
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		GameActivity game = controller.get();
		waitFor("init", () -> !game.heard.isEmpty());
		return game;
	}

	/** The activity the SDK asked to start last, created and resumed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + next, next != null && next.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, next).setup().get();
	}

	protected static WMDataCenter data() {
		return WMDataCenter.getInstance();
	}
}
