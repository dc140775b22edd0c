package com.nortavo.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.SocketServer;

/** Runs each test class against its own stand-in platform and socket servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static PlatformServer server;
	protected static SocketServer socket;
	/** The screens that are in front, each with its controller, so the next one pauses them as a phone does. */
	private final java.util.Map<Activity, ActivityController<?>> resumed = new java.util.HashMap<>();

	@BeforeClass
	public static void startServers() throws Exception {
		server = new PlatformServer();
		socket = new SocketServer();
		server.config.put("SOCKET_URL", socket.start(0));
		server.start(0);
	}

	@AfterClass
	public static void stopServers() {
		server.stop();
		socket.stop();
	}

	@Before
	public void resetSdk() throws Exception {
		for (String name : new String[] {"common.WMDataCenter.mInstance", "api.WMPlatform.mInstance", "common.WMSocket.mInstance",
				"common.WMDBHelper.mInstance", "pay.center.WMSDKPayCenter.mInstance", "common.WMUtils.mProgressDialog"}) {
			int dot = name.lastIndexOf('.');
			Field field = Class.forName("com.nortavo.platform." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6789");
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
	protected TestGame startGame() throws InterruptedException {
		Intent intent = new Intent().putExtra("cfg_url", server.cfgUrl()).putExtra("cfg_url_back", server.cfgUrl());
		ActivityController<TestGame> controller = Robolectric.buildActivity(TestGame.class, intent).setup();
		TestGame game = controller.get();
		resumed.put(game, controller);
		waitFor("init", () -> !game.heard.isEmpty());
		return game;
	}

	/** The activity the SDK asked to start last, created and resumed, after the screen it came from pauses. */
	protected <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
		while (next != null && next.getComponent() == null) {
			next = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		assertTrue("expected " + type.getSimpleName() + " but got " + next, next != null && next.getComponent().getClassName().equals(type.getName()));
		ActivityController<?> previous = resumed.remove(from);
		if (previous != null) {
			previous.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true);
		resumed.put(controller.get(), controller);
		return controller.get();
	}

	/** Runs the channel's own page, which the SDK opened for a result, and hands that result back. */
	protected static void answerFrom(Activity pay, Class<? extends Activity> page) throws Exception {
		Intent[] request = new Intent[1];
		waitFor("channel page", () -> {
			for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(pay).getNextStartedActivityForResult()) != null; ) {
				if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(page.getName())) {
					request[0] = next.intent;
				}
			}
			return request[0] != null;
		});
		Activity channel = Robolectric.buildActivity(page, request[0]).setup().get();
		if (!channel.isFinishing()) {
			click(channel, "htp_back");
		}
		shadowOf(pay).receiveResult(request[0], shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity activity, String id) {
		View found = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		assertTrue("no view " + id, found != null);
		return (V) found;
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(View root, String id) {
		View found = root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
		assertTrue("no view " + id, found != null);
		return (V) found;
	}

	protected static <V extends View> V view(android.app.Dialog dialog, String id) {
		return view(dialog.getWindow().getDecorView(), id);
	}

	protected static Object field(Object owner, String name) throws ReflectiveOperationException {
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	protected static void type(Activity activity, String id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for an SMS code and waits until the screen heard that it was sent. */
	protected static void sendCode(Activity activity, String button) throws InterruptedException {
		ShadowToast.reset();
		click(activity, button);
		waitFor("code", () -> "获取验证码成功".equals(toast()));
	}

	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the game, asks it to log in and returns the login screen the SDK opened. */
	protected WMLoginActivity loginScreen(TestGame game) throws InterruptedException {
		game.login();
		shadowOf(Looper.getMainLooper()).idle();
		WMAutoLoginActivity auto = startNext(game, WMAutoLoginActivity.class);
		return startNext(auto, WMLoginActivity.class);
	}

	/** Registers an account through the stand-in server, as another device would have. */
	protected static void register(String name, String password) throws Exception {
		java.net.URL url = new java.net.URL(server.base() + "reg/?username=" + name + "&password=" + password);
		url.openStream().close();
	}

	/** Registers and logs an account in through the stand-in server, as the login screen would. */
	protected static void logIn(String name) throws Exception {
		register(name, "secret1");
		java.util.Scanner reply = new java.util.Scanner(new java.net.URL(server.base() + "login/?username=" + name + "&password=secret1").openStream(), "UTF-8");
		org.json.JSONObject user = new org.json.JSONObject(reply.useDelimiter("\\A").next()).getJSONObject("data");
		com.nortavo.platform.model.WMUser wmUser = new com.nortavo.platform.model.WMUser();
		wmUser.userId = user.getString("uid");
		wmUser.userName = name;
		wmUser.token = user.getString("token");
		wmUser.tokenTime = user.getString("tokenTime");
		wmUser.client = user.getString("client");
		data().mUser = wmUser;
	}

	protected static WMDataCenter data() {
		return WMDataCenter.getInstance();
	}
}
