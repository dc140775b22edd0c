/*
 * Drives the login screen, the auto-login screen and the account flows under Robolectric against
 * the test server and socket. Tests register users first, start the game, then press views by id
 * name; results are read from game.heard, the strings the game records such as "login player1",
 * and from socket events carrying status values. heard already holds one entry before the first
 * login, so its size counts logins: 2 after the first, 3 after a token login. Tests that change
 * server.config set it back in finally, since later tests share that config.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.common.WMDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class LoginTest extends SdkTestBase {

	private static boolean shown(WMLoginActivity login, String page) {
		return view(login, page).getVisibility() == View.VISIBLE;
	}

	/**
	 * Picks account login on the chooser, fills both fields, sets auto-login and commits; it
	 * returns without waiting, so callers wait on game.heard or a toast.
	 */
	private WMLoginActivity loginAs(TestGame game, String name, String password, boolean auto) throws Exception {
		WMLoginActivity login = loginScreen(game);
		click(login, "reg_type_choose_login");
		type(login, "login_account_et", name);
		type(login, "login_pwd_et", password);
		((CheckBox) view(login, "auto_login_checkbox")).setChecked(auto);
		click(login, "login_commit");
		return login;
	}

	@Test
	public void withoutSavedAccountsLoginOpensOnTheChooser() throws Exception {
		WMLoginActivity login = loginScreen(startGame());
		// With no saved account, the chooser is shown and the login form hidden.
		assertTrue(shown(login, "reg_type_choose_layout"));
		assertFalse(shown(login, "login_layout"));
		// Opening the login page sends a socket event with status=1.
		waitFor("login page status", () -> socket.events.stream().anyMatch(e -> e.contains("status=1")));
	}

	@Test
	public void accountLoginSavesTheAccountAndHandsTheGameItsUser() throws Exception {
		register("player1", "secret1");
		TestGame game = startGame();
		WMLoginActivity login = loginAs(game, "player1", "secret1", true);
		waitFor("login", () -> game.heard.contains("login player1"));
		assertTrue(login.isFinishing());
		// The account is saved as the first row of the local database.
		assertEquals("player1", WMDBHelper.getInstance().query().get(0).userName);
		// A finished login sends status=3, and the autoLogin flag follows the checkbox.
		waitFor("login status", () -> socket.events.stream().anyMatch(e -> e.contains("status=3")));
		assertTrue(data().autoLogin);
	}

	@Test
	public void loginInputRulesAreCheckedBeforeAnyRequest() throws Exception {
		WMLoginActivity login = loginScreen(startGame());
		click(login, "reg_type_choose_login");
		// Four cases, each breaking one rule: empty name, two-letter name, empty password,
		// password with a space; each is paired with its toast.
		String[][] cases = {{"", "secret1", "用户名不能为空"}, {"ab", "secret1", "用户名格式错误，请重新输入"},
				{"player1", "", "密码不能为空"}, {"player1", "bad pass", "密码格式错误，请重新输入"}};
		for (String[] c : cases) {
			type(login, "login_account_et", c[0]);
			type(login, "login_pwd_et", c[1]);
			click(login, "login_commit");
			// The toast is read straight after the click, with no wait, so the check must happen
			// on the click itself.
			assertEquals(c[2], toast());
		}
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		register("player2", "secret2");
		TestGame game = startGame();
		loginAs(game, "player2", "wrong22", false);
		waitFor("refusal", () -> "用户名或密码错误".equals(toast()));
		// A refused login leaves mUser null.
		assertNull(data().mUser);
	}

	@Test
	public void savedAccountWithAutoLoginLogsInByTokenAfterThreeSeconds() throws Exception {
		register("player3", "secret3");
		TestGame game = startGame();
		loginAs(game, "player3", "secret3", true);
		waitFor("first login", () -> game.heard.contains("login player3"));
		// Clearing mUser makes the next game.login start fresh, while the saved account and the
		// auto-login choice remain.
		data().mUser = null;
		game.login();
		shadowOf(Looper.getMainLooper()).idle();
		WMAutoLoginActivity auto = startNext(game, WMAutoLoginActivity.class);
		assertEquals("player3", ((android.widget.TextView) view(auto, "accountShow")).getText().toString());
		// Moving the main looper on by three seconds starts the timed token login, the third heard
		// entry.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		waitFor("token login", () -> game.heard.size() == 3);
		assertEquals("login player3", game.heard.get(2));
		assertTrue(auto.isFinishing());
	}

	@Test
	public void changeAccountStopsTheAutoLogin() throws Exception {
		register("player4", "secret4");
		TestGame game = startGame();
		loginAs(game, "player4", "secret4", true);
		waitFor("first login", () -> game.heard.contains("login player4"));
		game.login();
		shadowOf(Looper.getMainLooper()).idle();
		WMAutoLoginActivity auto = startNext(game, WMAutoLoginActivity.class);
		// Pressing changeAccount opens the login screen instead.
		click(auto, "changeAccount");
		WMLoginActivity login = startNext(auto, WMLoginActivity.class);
		// The looper moves 4 seconds, past the 3-second delay, then a real 300 ms sleep and
		// another idle give any reply time; heard staying at 2 means no token login ran.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, game.heard.size());
		assertTrue(shown(login, "login_layout"));
		assertTrue("the auto-login box shows the saved choice", ((CheckBox) view(login, "auto_login_checkbox")).isChecked());
	}

	@Test
	public void withAutoLoginOffTheLastAccountIsFilledIn() throws Exception {
		register("player5", "secret5");
		TestGame game = startGame();
		loginAs(game, "player5", "secret5", false);
		waitFor("first login", () -> game.heard.contains("login player5"));
		WMLoginActivity login = loginScreen(game);
		assertTrue(shown(login, "login_layout"));
		assertEquals("player5", ((EditText) view(login, "login_account_et")).getText().toString());
		String saved = ((EditText) view(login, "login_pwd_et")).getText().toString();
		// The password field holds "save" plus the user id, not the real secret5; committing it
		// still logs in, which the third heard entry shows.
		assertEquals("save" + data().mUser.userId, saved);
		// The checkbox matches the saved choice, which was off.
		assertFalse(((CheckBox) view(login, "auto_login_checkbox")).isChecked());
		click(login, "login_commit");
		waitFor("token login", () -> game.heard.size() == 3);
	}

	@Test
	public void historyListFillsAndDeletesSavedAccounts() throws Exception {
		register("player6", "secret6");
		register("player7", "secret7");
		TestGame game = startGame();
		loginAs(game, "player6", "secret6", false);
		waitFor("login 6", () -> game.heard.contains("login player6"));
		loginAs(game, "player7", "secret7", false);
		waitFor("login 7", () -> game.heard.contains("login player7"));
		WMLoginActivity login = loginScreen(game);
		click(login, "login_arrow_btn");
		// The history popup is read through the private field mPopView.
		android.widget.ListView list = (android.widget.ListView) ((android.widget.PopupWindow) field(login, "mPopView")).getContentView();
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// Pressing a row's text fills the account field with that name.
		view(first, "textview").performClick();
		assertEquals("player6", ((EditText) view(login, "login_account_et")).getText().toString());
		// Deleting the row removes it from the database and falls back to the remaining account,
		// player7.
		view(first, "delete").performClick();
		assertEquals("账号删除成功", toast());
		assertEquals(1, WMDBHelper.getInstance().query().size());
		assertEquals("player7", ((EditText) view(login, "login_account_et")).getText().toString());
		click(login, "login_commit");
		// Four entries: startup, two logins, and this login of player7.
		waitFor("token login of the remaining account", () -> game.heard.size() == 4);
		assertEquals("login player7", game.heard.get(3));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void accountRegistrationSnapshotsTheCredentialsAndLogsIn() throws Exception {
		// The storage permission is granted and native graphics set before registration starts.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TestGame game = startGame();
		WMLoginActivity login = loginScreen(game);
		click(login, "reg_type_choose_account");
		assertTrue(shown(login, "account_reg_layout"));
		String name = ((EditText) view(login, "reg_account_et")).getText().toString();
		// The form comes prefilled: "wm" plus nine digits, and a six-digit password.
		assertTrue(name.matches("wm\\d{9}"));
		assertTrue(((EditText) view(login, "reg_account_pwd_et")).getText().toString().matches("\\d{6}"));
		click(login, "reg_account_commit");
		// Without the agreement accepted, commit stops at a toast.
		assertEquals("请先同意用户协议", toast());
		// Clicking the agreement text accepts it, so the second commit goes through.
		click(login, "reg_account_agreement_txt");
		click(login, "reg_account_commit");
		waitFor("credentials dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The server already knows the name when the dialog shows, before its button is pressed.
		assertNotNull(server.uidOf(name));
		view(dialog, "dialog_btn").performClick();
		waitFor("login", () -> game.heard.contains("login " + name));
		assertTrue(login.isFinishing());
	}

	@Test
	public void withRegSwitchOnTheChooserRegistersAtOnce() throws Exception {
		// With SDK_REG_SWITCH at 1, choosing account registration registers at once, with no
		// commit; the name is read from the prefilled field before the click.
		server.config.put("SDK_REG_SWITCH", 1);
		try {
			TestGame game = startGame();
			WMLoginActivity login = loginScreen(game);
			String name = ((EditText) view(login, "reg_account_et")).getText().toString();
			click(login, "reg_type_choose_account");
			waitFor("registered", () -> server.uidOf(name) != null);
		} finally {
			server.config.put("SDK_REG_SWITCH", 0);
		}
	}

	@Test
	public void mobileRegistrationCountsDownAndLogsIn() throws Exception {
		TestGame game = startGame();
		WMLoginActivity login = loginScreen(game);
		click(login, "reg_type_choose_mobile");
		type(login, "reg_mobile_et", "13800000001");
		sendCode(login, "reg_mobile_get_code");
		assertEquals(View.GONE, view(login, "reg_mobile_get_code").getVisibility());
		// The get-code button hides while the countdown shows 120 seconds; after two seconds of
		// looper time it reads 118, one step per second.
		assertEquals("倒计时120s", ((android.widget.TextView) view(login, "reg_mobile_get_code_time")).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("倒计时118s", ((android.widget.TextView) view(login, "reg_mobile_get_code_time")).getText().toString());
		type(login, "reg_mobile_pwd_et", "mobile1");
		type(login, "reg_mobile_code_et", server.codes.get("13800000001"));
		click(login, "reg_mobile_agreement_txt");
		click(login, "reg_mobile_commit");
		waitFor("login", () -> game.heard.contains("login 13800000001"));
	}

	@Test
	public void findPasswordResetsItWithACodeAndReturnsToLogin() throws Exception {
		// Creates the mobile account over HTTP before the game starts.
		mobileUser("13800000002", "oldpass");
		TestGame game = startGame();
		WMLoginActivity login = loginScreen(game);
		click(login, "reg_type_choose_login");
		click(login, "login_forgetpwd");
		type(login, "findpwd_mobile_et", "13800000002");
		sendCode(login, "findpwd_get_code");
		type(login, "findpwd_code_et", server.codes.get("13800000002"));
		type(login, "findpwd_pwd_et", "newpass");
		click(login, "findpwd_commit");
		waitFor("reset", () -> "重置密码成功".equals(toast()));
		// A successful reset goes back to the login form.
		assertTrue(shown(login, "login_layout"));
		loginAs(game, "13800000002", "newpass", false);
		waitFor("login with the new password", () -> game.heard.contains("login 13800000002"));
	}

	@Test
	public void otherPlatformLoginUsesItsOwnUrl() throws Exception {
		register("other1", "secret8");
		TestGame game = startGame();
		WMLoginActivity login = loginScreen(game);
		click(login, "reg_type_choose_login");
		click(login, "login_fouserlogin_btn");
		// The other-platform button switches to its own login form.
		assertTrue(shown(login, "fologin_layout"));
		type(login, "fologin_account_et", "other1");
		type(login, "fologin_pwd_et", "secret8");
		click(login, "fologin_commit");
		waitFor("login", () -> game.heard.contains("login other1"));
		click(login, "fologin_back_btn");
	}

	@Test
	public void agreementOpensInTheWebPage() throws Exception {
		WMLoginActivity login = loginScreen(startGame());
		click(login, "reg_type_choose_mobile");
		click(login, "reg_mobile_agreement_detail");
		com.nortavo.platform.activity.WMWebViewActivity page = startNext(login, com.nortavo.platform.activity.WMWebViewActivity.class);
		// The agreement link opens the in-app web page with this URL.
		assertEquals("http://login.sdk-platform.example/reg/agreement/", page.getIntent().getStringExtra("url"));
		click(page, "htp_back");
		assertTrue(page.isFinishing());
		// A non-http URL makes the page finish at once and load nothing.
		page = Robolectric.buildActivity(com.nortavo.platform.activity.WMWebViewActivity.class, new Intent().putExtra("url", "ftp://example/")).setup().get();
		assertTrue(page.isFinishing());
		assertNull(shadowOf((android.webkit.WebView) view(page, "htp_webview")).getLastLoadedUrl());
	}

	@Test
	public void noticeComesFirstWithNewsPosOneAndLoginFollowsItsClose() throws Exception {
		// With SDK_NEWS_POS at 1, a notice popup shows before login.
		server.config.put("SDK_NEWS_POS", 1);
		try {
			TestGame game = startGame();
			game.login();
			// 200 ms of looper time lets the notice appear.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			android.widget.PopupWindow notice = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(notice.isShowing());
			// The auto-login screen must not start while the notice is open.
			assertFalse(String.valueOf(shadowOf(game.getApplication()).peekNextStartedActivity()).contains("WMAutoLoginActivity"));
			// Closing the notice lets login go on to WMAutoLoginActivity.
			view(notice.getContentView(), "btn_close").performClick();
			shadowOf(Looper.getMainLooper()).idle();
			startNext(game, WMAutoLoginActivity.class);
		} finally {
			server.config.put("SDK_NEWS_POS", 0);
		}
	}

	@Test
	public void loginShowsNoticePanelAndSetsTheCertAlarm() throws Exception {
		// CERT_LOGIN_CHECK 1 turns on the checks after login.
		server.config.put("CERT_LOGIN_CHECK", 1);
		try {
			register("player9", "secret9");
			TestGame game = startGame();
			loginAs(game, "player9", "secret9", false);
			waitFor("login", () -> game.heard.contains("login player9"));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			// After login, a popup is shown, the float button is attached and an alarm is
			// scheduled.
			assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			assertTrue(StartTest.floatButton().isAttachedToWindow());
			android.app.AlarmManager alarms = (android.app.AlarmManager) game.getSystemService(android.content.Context.ALARM_SERVICE);
			assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		} finally {
			server.config.put("CERT_LOGIN_CHECK", 0);
		}
	}

	@Test
	public void logoutForgetsTheUser() throws Exception {
		register("player10", "secret10");
		TestGame game = startGame();
		loginAs(game, "player10", "secret10", false);
		waitFor("login", () -> game.heard.contains("login player10"));
		// The game's content root's first child holds its buttons; the fourth, index 3, is the one
		// that logs out.
		android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(3).performClick();
		assertNull(data().mUser);
		// Logging out sends status=2.
		waitFor("socket leave", () -> socket.events.stream().anyMatch(e -> e.contains("status=2")));
	}

	/**
	 * Asks the server to send a code, then calls mobile_auth with that code, all over HTTP.
	 */
	private static void mobileUser(String mobile, String password) throws Exception {
		new java.net.URL(server.base() + "mobile_code/?mobile=" + mobile).openStream().close();
		new java.net.URL(server.base() + "mobile_auth/?mobile=" + mobile + "&password=" + password + "&code=" + server.codes.get(mobile)).openStream().close();
	}
}
