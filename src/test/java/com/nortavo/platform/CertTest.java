/*
 * Robolectric tests for WMCertActivity, each run after the game starts and a user logs in. They
 * cover binding a phone number with a code from the server, the order of the ID-card input checks,
 * when the close button shows, and WMIDCardReceiver opening the activity when the login check is
 * on. Static WMConsts flags a test changes are reset in finally, so later tests see them at 0.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.listener.WMIDCardReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CertTest extends SdkTestBase {

	private WMCertActivity cert(int src) throws Exception {
		startGame();
		// The nanoTime suffix gives each call its own account name.
		logIn("cert" + System.nanoTime() % 100000);
		return Robolectric.buildActivity(WMCertActivity.class, new Intent().putExtra("src", src)).setup().get();
	}

	@Test
	public void phoneTabBindsTheNumberWithACode() throws Exception {
		WMCertActivity cert = cert(0);
		assertEquals("手机验证", ((TextView) view(cert, "wm_idcard_title")).getText().toString());
		type(cert, "wm_mobile", "13900000001");
		sendCode(cert, "wm_get_mobilecode");
		// Once a code has been sent, the send button is hidden.
		assertEquals(View.GONE, view(cert, "wm_get_mobilecode").getVisibility());
		// The code is read from the server's record for that number.
		type(cert, "wm_mobile_code", server.codes.get("13900000001"));
		click(cert, "wm_commit");
		waitFor("bound", () -> "验证手机号成功".equals(toast()));
		assertTrue(cert.isFinishing());
	}

	@Test
	public void idTabChecksNameAndCardBeforeBinding() throws Exception {
		WMCertActivity cert = cert(1);
		click(cert, "wm_changeto_idcard");
		assertEquals("实名认证", ((TextView) view(cert, "wm_idcard_title")).getText().toString());
		// Each case fails one check, in order. The last turns the check character X into 1; this
		// number's weighted sum is 167 and 167 % 11 = 2, so only X passes.
		String[][] cases = {{"", "", "姓名不能为空"}, {"Tom", "", "请输入有效姓名"}, {"张三", "", "身份证号不能为空"},
				{"张三", "11010519491231002X".replace('X', '1'), "请输入有效的身份证号"}};
		for (String[] c : cases) {
			type(cert, "wm_realname", c[0]);
			type(cert, "wm_idcard", c[1]);
			click(cert, "wm_commit");
			assertEquals(c[2], toast());
		}
		// The name 张三 stays from the last case, so only the card number is retyped.
		type(cert, "wm_idcard", "11010519491231002X");
		click(cert, "wm_commit");
		waitFor("certified", () -> "身份证验证成功".equals(toast()));
		assertTrue(cert.isFinishing());
	}

	@Test
	public void closeShowsOnlyWhenClosable() throws Exception {
		assertEquals(View.GONE, view(cert(0), "wm_idcard_close").getVisibility());
		WMConsts.CERT_LOGIN_CLOSABLE = 1;
		try {
			WMCertActivity cert = Robolectric.buildActivity(WMCertActivity.class, new Intent().putExtra("src", 0)).setup().get();
			assertEquals(View.VISIBLE, view(cert, "wm_idcard_close").getVisibility());
			// Even with closing allowed, src 1 hides the close button.
			assertEquals(View.GONE, view(Robolectric.buildActivity(WMCertActivity.class, new Intent().putExtra("src", 1)).setup().get(), "wm_idcard_close").getVisibility());
		} finally {
			WMConsts.CERT_LOGIN_CLOSABLE = 0;
		}
	}

	@Test
	public void loginAlarmOpensTheCheckForAnUncertifiedUser() throws Exception {
		cert(0).finish();
		WMConsts.CERT_LOGIN_CHECK = 1;
		try {
			new WMIDCardReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
			waitFor("check", () -> String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()).contains("WMCertActivity"));
			// getIntExtra defaults to 1 here, so a missing src extra fails the check for 0.
			assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("src", 1));
		} finally {
			WMConsts.CERT_LOGIN_CHECK = 0;
		}
	}
}
