/*
 * Drives the in-game floating button and the panel pages it opens under Robolectric, and checks
 * them against what the test server stores and returns. Most tests begin with home or floatButton,
 * which start the game, log a user in, show the float panel and wait for the mail check. That sets
 * the game field that page, tap and opened rely on. Touches go straight to the button's
 * dispatchTouchEvent, pages are built directly with page, and server state is read back over HTTP
 * through ask. Each test logs in a different user name.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nortavo.platform.activity.Float.WMFloatEmailActivity;
import com.nortavo.platform.activity.Float.WMFloatGiftActivity;
import com.nortavo.platform.activity.Float.WMFloatKeFuActivity;
import com.nortavo.platform.activity.Float.WMFloatMainActivity;
import com.nortavo.platform.activity.Float.WMFloatMobileBindActivity;
import com.nortavo.platform.activity.Float.WMFloatMobileRebindActivity;
import com.nortavo.platform.activity.Float.WMFloatMoneyActivity;
import com.nortavo.platform.activity.Float.WMFloatNewsActivity;
import com.nortavo.platform.activity.Float.WMFloatPassportActivity;
import com.nortavo.platform.activity.Float.WMFloatWebViewActivity;
import com.nortavo.platform.activity.Float.WMFloatWebViewNewActivity;
import com.nortavo.platform.activity.WMWeixinActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.model.WMAutoLogin;
import com.nortavo.platform.model.WMFloatPanelModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class FloatTest extends SdkTestBase {
	/**
	 * Set by floatButton, or directly in the portrait test; page, tap and opened all read it, so
	 * one of those must run first.
	 */
	private TestGame game;

	/**
	 * Sends one touch event at view-local x and y to the view's dispatchTouchEvent, with down time
	 * and event time both set to the current uptime and no meta state; tests build a gesture by
	 * calling it with DOWN, MOVE and UP in turn.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private View floatButton(String user) throws Exception {
		// The game is stored in the field here so that the tap and page helpers called later can
		// reach it.
		game = startGame();
		logIn(user);
		WMPlatform.getInstance().showFloatPanel();
		// The button is read only after the mail flag is set, so the first test's mail-dot check
		// sees the state after the mail check.
		waitFor("mail check", () -> data().hasNewEmail);
		// Showing the panel can replace the button view, so the button is fetched again once it is
		// attached rather than kept from before.
		waitFor("redrawn", () -> StartTest.floatButton().isAttachedToWindow());
		return StartTest.floatButton();
	}

	private WMFloatMainActivity tap(View button) throws Exception {
		// DOWN then UP at the same point, with no MOVE between them, is the tap that opens the
		// panel home; the drag test uses the same helper but moves first.
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_UP, 5, 5);
		WMFloatMainActivity home = startNext(game, WMFloatMainActivity.class);
		// The home counts as ready only when the block grid has an adapter and the balance line
		// shows the zero-balance text, so callers can read both without waiting again.
		waitFor("menu and user", () -> ((GridView) view(home, "wm_info_blocklist")).getAdapter() != null
				&& "M币余额：0".equals(text(home, "wm_info_money")));
		return home;
	}

	private WMFloatMainActivity home(String user) throws Exception {
		return tap(floatButton(user));
	}

	/**
	 * setup runs the activity through create, start and resume; the intent passed in is changed in
	 * place by setClass, which points it at type within game and keeps any extras the test added.
	 */
	private <T extends Activity> T page(Class<T> type, Intent extras) {
		return Robolectric.buildActivity(type, extras.setClass(game, type)).setup().get();
	}

	/**
	 * Two overloads read a TextView's text by id name, one from an activity and one from a view
	 * tree such as a list row or a dialog's decor view.
	 */
	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/** The page the last tap asked to open, with the intent it was given. */
	private <T extends Activity> T opened(Class<T> type) {
		return startNext(game, type);
	}

	@Test
	public void floatButtonShowsTheMailDotDragsHidesAndOpensThePanel() throws Exception {
		View button = floatButton("float1");
		// With new mail flagged, the button must show the wm_float_main_point drawable; comparing
		// constant states checks for the same drawable resource rather than the same Drawable
		// object.
		assertEquals(game.getDrawable(game.getResources().getIdentifier("wm_float_main_point", "drawable", game.getPackageName())).getConstantState(),
				button.getBackground().getConstantState());
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		// Six MOVE events at x 100 to 105 and y 200, far from the DOWN at 5,5, turn the gesture
		// into a drag, which is expected to move floaty off zero.
		for (int i = 0; i < 6; i++) {
			touch(button, MotionEvent.ACTION_MOVE, 100 + i, 200);
		}
		assertTrue(data().floaty > 0);
		touch(button, MotionEvent.ACTION_UP, 105, 200);
		// peekNextStartedActivity may return null, which String.valueOf turns into "null"; either
		// way the check passes only if releasing a drag did not start the panel home.
		assertTrue(String.valueOf(shadowOf(game.getApplication()).peekNextStartedActivity()).indexOf("WMFloatMainActivity") < 0);
		// A real 5.6-second sleep, not a looper idle, lets the hide delay pass; the button is then
		// expected to fade to alpha 80.
		Thread.sleep(5600);
		waitFor("hidden at the edge", () -> button.getBackground().getAlpha() == 80);
		// A hidden button must still open the panel when tapped.
		assertNotNull(tap(button));
	}

	@Test
	public void panelHomeShowsTheUserAndOpensItsPages() throws Exception {
		WMFloatMainActivity home = home("float2");
		// Name, VIP level and red packet balance come from the server's answer for this user; the
		// has-new badge is visible because the news row stays unread until item 0 is opened below.
		assertEquals("float2", text(home, "wm_info_username"));
		assertEquals("V1", text(home, "wm_info_vip"));
		assertEquals("红包余额：2", text(home, "wm_info_redpacket_money"));
		assertEquals(View.VISIBLE, view(home, "wm_info_block_image_hasnew").getVisibility());
		GridView grid = view(home, "wm_info_blocklist");
		// Seven blocks here; the portrait test expects an eighth at index 7.
		assertEquals(7, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		// Item 0 opens the news web page and passes its title as an extra.
		WMFloatWebViewActivity news = opened(WMFloatWebViewActivity.class);
		assertEquals("资讯", news.getIntent().getStringExtra("title"));
		shadowOf(grid).performItemClick(1);
		opened(WMFloatGiftActivity.class);
		((WMFloatPanelModel) grid.getAdapter().getItem(1)).setActivity("com.nortavo.platform.activity.Float.WMFloatMissingActivity");
		// Item 1's model now names an activity class that does not exist, so the click must start
		// nothing and must not break the test.
		shadowOf(grid).performItemClick(1);
		// getNextStartedActivity also removes the entry it returns, unlike the peek used
		// elsewhere, so null here means nothing at all was queued.
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		click(home, "wm_info_pay_button");
		opened(WMFloatMoneyActivity.class);
		click(home, "wm_info_sign_button");
		// The sign and VIP buttons open the newer web page with their URL constants; the red
		// packet button passes its info URL as ext_url instead.
		assertEquals(WMConsts.USER_SIGN_URL, opened(WMFloatWebViewNewActivity.class).getIntent().getStringExtra("url"));
		click(home, "wm_info_vip");
		assertEquals(WMConsts.USER_VIP_URL, opened(WMFloatWebViewNewActivity.class).getIntent().getStringExtra("url"));
		click(home, "wm_info_redpacket");
		assertEquals(WMConsts.USER_REDPACKET_INFO_URL, opened(WMFloatWebViewNewActivity.class).getIntent().getStringExtra("ext_url"));
		((Switch) view(home, "wm_autologin_ckbox")).setChecked(true);
		// Checking the switch is expected to save auto-login right away, which WMAutoLogin reads
		// back.
		assertTrue(WMAutoLogin.getAutoLogin(home));
		// Opening news through item 0 earlier is expected to clear hasNew on the first menu row on
		// the server.
		waitFor("news read", () -> ask("menu/").optJSONObject("data").optJSONArray("rows").optJSONObject(0).optInt("hasNew") == 0);
	}

	@Test
	public void portraitPanelAddsTheRedPacketBlock() throws Exception {
		game = startGame();
		logIn("float3");
		// The direction is set on the shared data before page builds the activity, so the home is
		// laid out for portrait.
		data().mDirection = WMPlatform.WMPlatformDirection.Portrait;
		WMFloatMainActivity home = page(WMFloatMainActivity.class, new Intent());
		waitFor("menu", () -> ((GridView) view(home, "wm_info_blocklist")).getAdapter() != null);
		GridView grid = view(home, "wm_info_blocklist");
		// Index 7 is the eighth block, one past the seven of the default home, and 999 is the id
		// that block is expected to carry.
		assertEquals(999, ((WMFloatPanelModel) grid.getAdapter().getItem(7)).getId());
		// Portrait also shows the next VIP level, which is read once the user data has loaded.
		waitFor("vip", () -> "V2".equals(text(home, "wm_info_vip_next_level")));
	}

	@Test
	public void giftCenterClaimsACodeAndCopiesIt() throws Exception {
		home("float4");
		WMFloatGiftActivity gifts = page(WMFloatGiftActivity.class, new Intent());
		ListView list = view(gifts, "wm_gift_list");
		waitFor("gifts", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, so the row's button can be pressed
		// without the list being laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新手礼包", text(row, "wm_gift_title"));
		view(row, "wm_gift_get").performClick();
		// The claimed code arrives in a dialog; only its GIFT1- prefix is fixed, so the full text
		// is read back afterwards.
		waitFor("code dialog", () -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_msg").startsWith("GIFT1-"));
		String code = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_msg");
		// Pressing the dialog button must put exactly the shown code on the clipboard.
		view(ShadowDialog.getLatestDialog(), "dialog_btn").performClick();
		ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getText().toString());
	}

	@Test
	public void customerServiceAndNewsPagesShowTheirContent() throws Exception {
		home("float5");
		WMFloatKeFuActivity kefu = page(WMFloatKeFuActivity.class, new Intent());
		assertEquals("客服", text(kefu, "wm_title_name"));
		// Both contact values come from the server's configuration for the customer service page.
		assertEquals("800000", text(kefu, "wm_kefu_qq"));
		assertEquals("standin_kefu", text(kefu, "wm_kefu_wechat"));
		WMFloatNewsActivity news = page(WMFloatNewsActivity.class, new Intent());
		// The title bar's back button finishes the page.
		click(news, "wm_title_back");
		assertTrue(news.isFinishing());
	}

	@Test
	public void buyingMCoinsChecksTheAmountAndPaysThroughTheCenter() throws Exception {
		home("float6");
		WMFloatMoneyActivity money = page(WMFloatMoneyActivity.class, new Intent());
		// Idling lays out the grids; getChildCount counts child views that exist, not adapter
		// items.
		shadowOf(Looper.getMainLooper()).idle();
		GridView amounts = view(money, "nums_gridview");
		// Nine amount cells; the ninth, at index 8, holds the free-input field.
		assertEquals(9, amounts.getChildCount());
		// 10 is the amount shown before any choice is made.
		assertEquals("10", text(money, "pay_real_money_txt"));
		GridView ways = view(money, "ways_gridview");
		assertEquals(3, ways.getAdapter().getCount());
		android.widget.EditText other = view(amounts.getChildAt(8), "mb_input");
		other.setText("5");
		click(money, "wm_money_paybtn");
		// 5 is below the 10 minimum, so pressing pay shows the minimum-amount toast.
		assertEquals("金额必须不小于10元", toast());
		other.setText("30");
		// Typing 30 updates the total right away, before pay is pressed.
		assertEquals("30", text(money, "pay_total_money_txt"));
		click(money, "wm_money_paybtn");
		// The order is found among all server orders by pub_key mb-key and amount 30.
		waitFor("order", () -> server.orders.values().stream().anyMatch(o -> "mb-key".equals(o.optString("pub_key")) && "30".equals(o.optString("amount"))));
		// Answering from WMWeixinActivity, which the pay step opens, without paying is expected to
		// end in the unpaid toast.
		answerFrom(money, WMWeixinActivity.class);
		assertEquals("未支付", toast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMCoinPayButtonCanBeReachedOnBothLayouts() throws Exception {
		home("float11");
		// One landscape and one portrait screen; mDirection is set to match each so the page
		// inflates the matching layout.
		for (String qualifiers : new String[] {"w640dp-h360dp-land", "w360dp-h640dp-port"}) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			data().mDirection = qualifiers.endsWith("land") ? WMPlatform.WMPlatformDirection.Landscape : WMPlatform.WMPlatformDirection.Portrait;
			WMFloatMoneyActivity money = page(WMFloatMoneyActivity.class, new Intent());
			View pay = view(money, "wm_money_paybtn");
			// Asks the page to scroll the pay button fully on screen before it is measured.
			pay.requestRectangleOnScreen(new Rect(0, 0, pay.getWidth(), pay.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
			Rect shown = new Rect();
			// The button counts as reachable only if it has height, some of it is on screen, and
			// the visible part is as tall as the button; qualifiers is the failure message, so a
			// failure names the layout.
			assertTrue(qualifiers, pay.getHeight() > 0 && pay.getGlobalVisibleRect(shown) && shown.height() == pay.getHeight());
		}
	}

	@Test
	public void securePhoneBindsThenShowsTheMaskedNumberAndRebinds() throws Exception {
		home("float7");
		WMFloatMobileBindActivity bind = page(WMFloatMobileBindActivity.class, new Intent());
		// With no phone bound, the bind form is the one shown.
		waitFor("bind form", () -> view(bind, "wm_bind_mobile_layout").getVisibility() == View.VISIBLE);
		type(bind, "wm_mobile", "13700000001");
		sendCode(bind, "wm_get_mobile_code");
		// server.codes holds the last code sent to each number.
		type(bind, "wm_mobile_code", server.codes.get("13700000001"));
		click(bind, "set_btn");
		// Masking keeps the first three and last three digits: 13700000001 becomes 137*****001,
		// with five stars.
		waitFor("bound", () -> "您的手机号：137*****001".equals(text(bind, "wm_bind_mobile")));
		click(bind, "wm_bind_rebindmobile");
		WMFloatMobileRebindActivity rebind = opened(WMFloatMobileRebindActivity.class);
		// Rebinding first confirms the current number, so the field is prefilled and locked.
		assertEquals("13700000001", text(rebind, "wm_mobile"));
		assertFalse(view(rebind, "wm_mobile").isEnabled());
		sendCode(rebind, "wm_get_mobile_code");
		type(rebind, "wm_mobile_code", server.codes.get("13700000001"));
		click(rebind, "set_btn");
		// The field unlocks once the code for the old number is accepted; the new number then goes
		// into the same field with its own code.
		waitFor("checked", () -> view(rebind, "wm_mobile").isEnabled());
		type(rebind, "wm_mobile", "13700000002");
		sendCode(rebind, "wm_get_mobile_code");
		type(rebind, "wm_mobile_code", server.codes.get("13700000002"));
		click(rebind, "set_btn");
		// A successful rebind finishes the page and shows the success toast.
		waitFor("rebound", () -> rebind.isFinishing());
		assertEquals("修改绑定手机成功", toast());
	}

	@Test
	public void passwordChangesWithTheOldOneOrIsSetByCode() throws Exception {
		home("float8");
		WMFloatPassportActivity pass = page(WMFloatPassportActivity.class, new Intent());
		waitFor("change form", () -> view(pass, "wm_layout_passport").getVisibility() == View.VISIBLE);
		type(pass, "wm_old_pass", "secret1");
		type(pass, "wm_new_pass", "secret2");
		type(pass, "wm_new_pass_check", "secret3");
		click(pass, "wm_changepass_btn");
		// New password and confirmation differ, so the mismatch toast is expected.
		assertEquals("两次输入的新密码不一致", toast());
		type(pass, "wm_new_pass_check", "secret2");
		click(pass, "wm_changepass_btn");
		waitFor("changed", () -> "修改密码成功，返回登录".equals(toast()));
		// Binds a phone over HTTP, outside the UI, so the next passport page shows the phone-code
		// form instead of the old-password form.
		new java.net.URL(server.base() + "mobile_code/?mobile=13700000009").openStream().close();
		new java.net.URL(server.base() + "bindmobile/?uid=" + data().mUser.userId + "&token=" + data().mUser.token
				+ "&mobile=13700000009&code=" + server.codes.get("13700000009")).openStream().close();
		WMFloatPassportActivity set = page(WMFloatPassportActivity.class, new Intent());
		waitFor("set form", () -> view(set, "wm_layout_passport_mobile").getVisibility() == View.VISIBLE);
		// The bound number 13700000009 is shown masked as 137*****009.
		assertEquals("您的手机号：137*****009", text(set, "wm_bind_mobile"));
		sendCode(set, "wm_get_mobile_code");
		type(set, "wm_mobile_pass", "secret4");
		type(set, "wm_mobile_code", server.codes.get("13700000009"));
		click(set, "set_pass_btn");
		waitFor("set", () -> "修改密码成功，返回登录".equals(toast()));
		// Logs in over HTTP with the new password; a first reply line beginning with errno 0 shows
		// that secret4 is now the password.
		java.util.Scanner reply = new java.util.Scanner(new java.net.URL(server.base() + "login/?username=float8&password=secret4").openStream(), "UTF-8");
		assertTrue(reply.nextLine().startsWith("{\"errno\":0"));
	}

	@Test
	public void webPagesCarryTheTokenFieldsAndTheHelpLink() throws Exception {
		home("float9");
		// The page gets a URL with its own query a=1 and a title.
		WMFloatWebViewActivity web = page(WMFloatWebViewActivity.class, new Intent().putExtra("url", server.base() + "news/?a=1").putExtra("title", "资讯"));
		assertEquals("资讯", text(web, "wm_title_name"));
		String loaded = shadowOf((android.webkit.WebView) view(web, "wm_float_webview")).getLastLoadedUrl();
		// The loaded URL keeps the given path and a=1 and gains the user's token.
		assertTrue(loaded.contains("token=" + data().mUser.token) && loaded.contains("a=1") && loaded.startsWith(server.base() + "news/?"));
		click(web, "wm_title_back");
		assertTrue(web.isFinishing());
		WMFloatWebViewNewActivity redpacket = page(WMFloatWebViewNewActivity.class, new Intent().putExtra("url", WMConsts.USER_REDPACKET_URL)
				.putExtra("ext_url", WMConsts.USER_REDPACKET_INFO_URL).putExtra("title", "红包使用规则"));
		// The red packet page's URL must carry the appkey parameter.
		assertTrue(shadowOf((android.webkit.WebView) view(redpacket, "wm_float_webview")).getLastLoadedUrl().contains("appkey=example-appkey"));
		// The question button opens the info URL, passed this time as url.
		click(redpacket, "wm_title_question");
		assertEquals(WMConsts.USER_REDPACKET_INFO_URL, opened(WMFloatWebViewNewActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void mailboxListsReadsAndDeletesMail() throws Exception {
		home("float10");
		WMFloatEmailActivity mail = page(WMFloatEmailActivity.class, new Intent());
		ListView list = view(mail, "wm_email_list");
		waitFor("mails", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// One unread mail, whose title carries the unread prefix until it is opened.
		assertEquals("[未读] 欢迎", text(list.getAdapter().getView(0, null, list), "wm_email_title"));
		shadowOf(list).performItemClick(0);
		// Idling runs the dialog work the item click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("欢迎来到游戏，float10", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_msg"));
		// Once opened, the title drops the unread prefix.
		assertEquals("欢迎", text(list.getAdapter().getView(0, null, list), "wm_email_title"));
		// After the mail is read, the server's email_check is expected to answer errno 1.
		waitFor("read on the server", () -> ask("email_check/x").optInt("errno") == 1);
		// Delete removes the row from the adapter at once; the server list is awaited separately.
		view(list.getAdapter().getView(0, null, list), "wm_email_delete").performClick();
		assertEquals(0, list.getAdapter().getCount());
		waitFor("deleted on the server", () -> ask("email/").optJSONObject("data").optJSONArray("list").length() == 0);
	}

	/** What the stand-in server answers the logged-in user at this path. */
	private static org.json.JSONObject ask(String path) {
		// Every request carries the logged-in user's uid and token, so data().mUser must be set.
		String query = "?uid=" + data().mUser.userId + "&token=" + data().mUser.token;
		// Only the first line of the reply is parsed, so the answer must fit on one line.
		try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(server.base() + path + query).openStream(), "UTF-8")) {
			return new org.json.JSONObject(s.nextLine());
		} catch (Exception e) {
			// Any network or JSON failure becomes an unchecked AssertionError, so callers and
			// their lambdas need no throws clause and the test fails.
			throw new AssertionError(e);
		}
	}
}
