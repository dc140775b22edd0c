/*
 * Checks the pay screen and each pay channel under Robolectric against the test server. payScreen
 * logs a user in, calls game.pay and opens the queued WMPayActivity; each channel test then picks
 * a button, presses next, answers from that channel's activity where it opens one, and reads the
 * outcome through payFailure. The channel list is set through PAY_CH_CONFIG and restored to
 * "1,2,3,4,5,8,16" in finally, since later tests share the config.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.activity.WMSFTWeixinActivity;
import com.nortavo.platform.activity.WMWeixinActivity;
import com.nortavo.platform.definedview.WMPayButton;
import com.shengpay.express.smc.ExpressSmcClientActivity;
import com.switfpass.pay.activity.PayPluginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends SdkTestBase {

	private TestGame game;

	/**
	 * Sets the game field that payFailure uses.
	 */
	private WMPayActivity payScreen(String user, String amount) throws Exception {
		game = startGame();
		logIn(user);
		game.pay(amount);
		// peek leaves the queued activity in place, so the check can repeat; startNext then takes
		// it.
		waitFor("pay screen", () -> shadowOf(game.getApplication()).peekNextStartedActivity() != null
				&& String.valueOf(shadowOf(game.getApplication()).peekNextStartedActivity().getComponent()).contains("WMPayActivity"));
		return startNext(game, WMPayActivity.class);
	}

	/**
	 * Returns the first "pay failed" entry in heard, so an earlier failure in the same test would
	 * be returned instead.
	 */
	private String payFailure() throws InterruptedException {
		waitFor("pay result", () -> game.heard.stream().anyMatch(h -> h.startsWith("pay failed")));
		return game.heard.stream().filter(h -> h.startsWith("pay failed")).findFirst().get();
	}

	private static boolean visible(Activity a, String id) {
		return view(a, id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void payIsRefusedWithoutLoginOrInfo() throws Exception {
		game = startGame();
		game.pay("6");
		// Index 0 is already taken after startGame; paying without login fails at once, with no
		// wait.
		assertEquals("pay failed: 用户未登录", game.heard.get(1));
		logIn("payer0");
		// Null pay info is refused, and the listener records error code -30001.
		com.nortavo.platform.api.WMPlatform.getInstance().doPay(null, new com.nortavo.platform.listener.WMPayListener() {
			public void onPayCompleted() {
			}

			public void onPayFailed(com.nortavo.platform.model.WMError error) {
				game.heard.add("no info " + error.code);
			}
		});
		assertEquals("no info -30001", game.heard.get(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void payScreenShowsProductChannelsAndRedPacketAndBackCancels() throws Exception {
		// Only three channels are enabled for this test.
		server.config.put("PAY_CH_CONFIG", "2,3,16");
		try {
			WMPayActivity pay = payScreen("payer1", "6");
			TextView waiting = view(ShadowDialog.getLatestDialog(), "dialog_msg");
			// Text and line count are joined so one assertion checks both; " 1" means one line.
			assertEquals("the progress message shows whole", "初始化支付中··· 1", waiting.getText() + " " + waiting.getLineCount());
			assertEquals("6元钻石", ((TextView) view(pay, "txt_product_name_portrait")).getText().toString());
			assertEquals("￥6", ((TextView) view(pay, "txt_product_amount_portrait")).getText().toString());
			// The three enabled buttons are shown and the other three hidden.
			assertTrue(visible(pay, "wmpbtn_alipay_portrait") && visible(pay, "wmpbtn_weixinpay_portrait") && visible(pay, "wmpbtn_weixinwappay_portrait"));
			assertFalse(visible(pay, "wmpbtn_unionpay_portrait") || visible(pay, "wmpbtn_sftcard_portrait") || visible(pay, "wmpbtn_nortavo_portrait"));
			// The wap channel is selected before any click.
			assertTrue(((WMPayButton) view(pay, "wmpbtn_weixinwappay_portrait")).getSelected());
			click(pay, "wmpbtn_weixinpay_portrait");
			assertTrue(visible(pay, "show_use_redpacket_layout_portrait"));
			assertTrue(visible(pay, "txt_product_real_amount_portrait"));
			// Choosing weixin shows the red packet option; the real amount ￥4 is the ￥6 price with
			// 2 covered by the red packet.
			assertEquals("￥4", ((TextView) view(pay, "txt_product_real_amount_portrait")).getText().toString());
			// Clicking the text toggles the checkbox off and hides the real amount.
			click(pay, "use_redpacket_text_portrait");
			assertFalse(((CheckBox) view(pay, "use_redpacket_checkbox_portrait")).isChecked());
			assertFalse(visible(pay, "txt_product_real_amount_portrait"));
			click(pay, "use_redpacket_checkbox_portrait");
			assertTrue(((CheckBox) view(pay, "use_redpacket_checkbox_portrait")).isChecked());
			// Clicking the checkbox turns it back on; the presenter's private mIsUseRedPacket
			// follows.
			assertTrue(visible(pay, "txt_product_real_amount_portrait") && (Boolean) field(field(pay, "mPersenter"), "mIsUseRedPacket"));
			// Back opens a confirm dialog; OK cancels the pay, reports the cancel and finishes the
			// screen.
			pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			Dialog confirm = ShadowDialog.getLatestDialog();
			view(confirm, "dialog_ok").performClick();
			assertEquals("pay failed: 支付取消", payFailure());
			assertTrue(pay.isFinishing());
		} finally {
			server.config.put("PAY_CH_CONFIG", "1,2,3,4,5,8,16");
		}
	}

	@Test
	public void withoutADefaultChannelNextAsksForOne() throws Exception {
		// Channels 4 and 5 give no preselected button, so next asks for a choice and the screen
		// stays open.
		server.config.put("PAY_CH_CONFIG", "4,5");
		try {
			WMPayActivity pay = payScreen("payer11", "6");
			click(pay, "btn_pay_next_portrait");
			assertEquals("请选择支付方式", toast());
			assertFalse(pay.isFinishing());
		} finally {
			server.config.put("PAY_CH_CONFIG", "1,2,3,4,5,8,16");
		}
	}

	@Test
	public void alipayOrdersAndEndsUnpaid() throws Exception {
		WMPayActivity pay = payScreen("payer2", "6");
		click(pay, "wmpbtn_alipay_portrait");
		click(pay, "btn_pay_next_portrait");
		assertEquals("pay failed: 支付宝未支付", payFailure());
		// The Alipay order is stored with type "2".
		assertTrue(server.orders.values().stream().anyMatch(o -> "2".equals(o.optString("type"))));
	}

	@Test
	public void priorityAlipayOpensByItselfOnce() throws Exception {
		// With PRIORITY_USE_ALIPAY on, the screen goes to Alipay by itself.
		server.config.put("PRIORITY_USE_ALIPAY", 1);
		try {
			WMPayActivity first = payScreen("payer3", "6");
			assertEquals("pay failed: 支付宝未支付", payFailure());
			assertTrue(data().mIsPriorityUsedAliay);
			// After heard is cleared, rebuilding the screen from the same intent must record
			// nothing, even after a sleep and an idle.
			game.heard.clear();
			Robolectric.buildActivity(WMPayActivity.class, first.getIntent()).setup();
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("only once", game.heard.isEmpty());
		} finally {
			server.config.put("PRIORITY_USE_ALIPAY", 0);
		}
	}

	@Test
	public void weixinGoesThroughSwiftPassAndEndsUnpaid() throws Exception {
		WMPayActivity pay = payScreen("payer4", "6");
		click(pay, "wmpbtn_weixinpay_portrait");
		click(pay, "btn_pay_next_portrait");
		answerFrom(pay, PayPluginActivity.class);
		assertEquals("pay failed: 未支付", payFailure());
	}

	@Test
	public void unionpayAsksForThePhonePermissionThenEndsUnpaid() throws Exception {
		WMPayActivity pay = payScreen("payer5", "6");
		click(pay, "wmpbtn_unionpay_portrait");
		click(pay, "btn_pay_next_portrait");
		// Without READ_PHONE_STATE, next makes no type "4" order.
		assertTrue(server.orders.isEmpty() || server.orders.values().stream().noneMatch(o -> "4".equals(o.optString("type"))));
		// Once the permission is granted, next goes on to the union pay activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		click(pay, "btn_pay_next_portrait");
		answerFrom(pay, ExpressSmcClientActivity.class);
		assertEquals("pay failed: 未完成支付", payFailure());
	}

	@Test
	public void sftWeixinPageEndsUnpaid() throws Exception {
		WMPayActivity pay = payScreen("payer6", "6");
		click(pay, "wmpbtn_sftweixinpay_portrait");
		click(pay, "btn_pay_next_portrait");
		answerFrom(pay, WMSFTWeixinActivity.class);
		assertEquals("pay failed: 未支付", payFailure());
	}

	@Test
	public void weixinWapPageEndsUnpaid() throws Exception {
		WMPayActivity pay = payScreen("payer7", "6");
		click(pay, "wmpbtn_weixinwappay_portrait");
		click(pay, "btn_pay_next_portrait");
		answerFrom(pay, WMWeixinActivity.class);
		assertEquals("pay failed: 未支付", payFailure());
		// Without a URL, the page finishes at once and adds no wmsdk JavaScript interface.
		WMWeixinActivity withoutUrl = Robolectric.buildActivity(WMWeixinActivity.class).setup().get();
		assertTrue(withoutUrl.isFinishing());
		assertNull(shadowOf((android.webkit.WebView) view(withoutUrl, "htp_webview")).getJavascriptInterface("wmsdk"));
	}

	@Test
	public void phoneCardPopupChecksFieldsAndTheUnknownCardIsRefused() throws Exception {
		WMPayActivity pay = payScreen("payer8", "6");
		click(pay, "wmpbtn_sftcard_portrait");
		click(pay, "btn_pay_next_portrait");
		// The card popup is read through the private field mPopupWindow.
		PopupWindow popup = (PopupWindow) field(pay, "mPopupWindow");
		View card = popup.getContentView();
		// Fields are checked in order: card number first, then password.
		view(card, "btn_ok").performClick();
		assertEquals("充值卡号不能为空", toast());
		((TextView) view(card, "txt_card_no")).setText("card-1");
		view(card, "btn_ok").performClick();
		assertEquals("充值卡密码不能为空", toast());
		view(card, "btn_card_money").performClick();
		ListView values = view(ShadowDialog.getLatestDialog(), "list_view");
		// Item 3 in the value list sets the amount to 50.
		shadowOf(values).performItemClick(3);
		assertEquals("50", ((TextView) view(card, "btn_card_money")).getText().toString());
		((TextView) view(card, "txt_card_pwd")).setText("pin-1");
		view(card, "btn_ok").performClick();
		// The card is refused, and no type "5" order is stored.
		assertEquals("pay failed: 充值卡无效", payFailure());
		assertTrue(server.orders.values().stream().noneMatch(o -> "5".equals(o.optString("type"))));
	}

	@Test
	public void mCoinPopupShowsTheBalanceAndRefusesWithoutOne() throws Exception {
		WMPayActivity pay = payScreen("payer9", "6");
		click(pay, "wmpbtn_nortavo_portrait");
		click(pay, "btn_pay_next_portrait");
		View popup = ((PopupWindow) field(pay, "mPopupWindow")).getContentView();
		// The balance is zero and this pay costs 6, so OK reports that the balance is too low.
		waitFor("balance", () -> "M币余额：0".equals(((TextView) view(popup, "txtview_money")).getText().toString()));
		assertEquals("本次消费：6", ((TextView) view(popup, "txtview_amount")).getText().toString());
		view(popup, "btn_ok").performClick();
		assertEquals("pay failed: M币余额不足", payFailure());
	}

	@Test
	public void uncertifiedPayAtTheLimitOpensTheRealNameCheck() throws Exception {
		// With the real-name check on and the limit equal to the amount of 6, the check page opens
		// before paying, with src 1 and its close button hidden.
		server.config.put("CERT_PAY_CHECK", 1);
		server.config.put("CERT_PAY_LIMIT_MONEY", 6);
		try {
			WMPayActivity pay = payScreen("payer10", "6");
			WMCertActivity cert = startNext(pay, WMCertActivity.class);
			assertEquals(1, cert.getIntent().getIntExtra("src", 0));
			assertEquals(View.GONE, view(cert, "wm_idcard_close").getVisibility());
		} finally {
			server.config.put("CERT_PAY_CHECK", 0);
			server.config.put("CERT_PAY_LIMIT_MONEY", 0);
		}
	}
}
