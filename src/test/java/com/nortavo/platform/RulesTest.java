/*
 * Checks the SDK's rules and helpers one at a time: ID card and input validators, query-string
 * parsing, HTTP reply parsers, pay channel mapping, stored accounts, preferences, the channel id
 * read from the APK, the configured password length and the SMS code countdown. Reply parsers are
 * exercised either by real GET requests to the local server through send or by feeding a body
 * straight to onParse through parse; both record through recorder into reply and failure. Tests
 * that change shared server config put the old value back in a finally block, because the server
 * lives for the whole class.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDBHelper;
import com.nortavo.platform.common.WMIDCardValidator;
import com.nortavo.platform.common.WMSharedPreferences;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMDBUser;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.pay.center.WMSDKPayCenter.PayChannel;
import com.nortavo.platform.presenter.WMPayPresenter;
import com.nortavo.platform.presenter.Float.WMFloatMoneyPresenter;
import com.nortavo.platform.request.WMFloatConfigParser;
import com.nortavo.platform.request.WMHttpRequest;
import com.nortavo.platform.request.WMLoginParser;
import com.nortavo.platform.request.WMNullResponeParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends SdkTestBase {

	@Test
	public void idCardNumbersNeedAValidDateAndChecksum() {
		assertTrue(WMIDCardValidator.isValidatedAllIdcard("11010519491231002X"));
		assertTrue(WMIDCardValidator.isValidatedAllIdcard("11010519491231002x"));
		assertFalse(WMIDCardValidator.isValidatedAllIdcard("110105194912310021"));
		assertFalse(WMIDCardValidator.isValidatedAllIdcard("110105194913310028"));
		assertTrue(WMIDCardValidator.isValidatedAllIdcard("110105491231002"));
		assertFalse(WMIDCardValidator.isValidatedAllIdcard("110105491331002"));
		assertFalse(WMIDCardValidator.isValidatedAllIdcard("1101054912310021"));
		assertFalse(WMIDCardValidator.isValidatedAllIdcard(null));
	}

	@Test
	public void inputFormatsFollowTheirRules() {
		assertTrue(WMUtils.isMobileNO("13800000000"));
		assertFalse(WMUtils.isMobileNO("23800000000"));
		assertFalse(WMUtils.isMobileNO("1380000000"));
		assertTrue(WMUtils.isUserName("ab c_1"));
		assertFalse(WMUtils.isUserName("abc"));
		assertFalse(WMUtils.isUserName("名字名字"));
		assertTrue(WMUtils.isPassword("abc_123"));
		assertFalse(WMUtils.isPassword("abc 123"));
		assertTrue(WMUtils.isName("阿依·古丽"));
		assertFalse(WMUtils.isName("张"));
		// With decoding on, %E4%B8%AD is read as UTF-8 and yields 中, and a bare key c maps to an
		// empty string; the round trip through mapToParsString gives back an equal map.
		Map<String, String> map = WMUtils.parsStringToMap("a=1&b=%E4%B8%AD&c", true);
		assertEquals("中", map.get("b"));
		assertEquals("", map.get("c"));
		assertEquals(map, WMUtils.parsStringToMap(WMUtils.mapToParsString(map, true), true));
		// Without decoding, only the first '=' splits, so "a=b=c" keeps "b=c" as the value and
		// "d=" maps to an empty string, two entries in all.
		map = WMUtils.parsStringToMap("a=b=c&d=", false);
		assertEquals(2, map.size());
		assertEquals("b=c", map.get("a"));
		assertEquals("", map.get("d"));
	}

	/**
	 * One-element arrays so the anonymous listener can write into them; recorder replaces both on
	 * every call, so an answer from an earlier request never carries over.
	 */
	private WMHttpEntity[] reply;
	private WMError[] failure;

	/** A listener that keeps what it is told in reply and failure, both cleared first. */
	private WMRequestListener recorder() {
		reply = new WMHttpEntity[1];
		failure = new WMError[1];
		return new WMRequestListener() {
			public void onFailed(WMError error) {
				failure[0] = error;
			}

			public void onCompleted(WMHttpEntity httpEntity) {
				reply[0] = httpEntity;
			}
		};
	}

	/**
	 * Issues a real GET and returns once either slot is filled; the ten-second limit of waitFor
	 * covers a request that never answers.
	 */
	private void send(WMHttpRequest parser, String url) throws Exception {
		parser.get(url, null, recorder());
		waitFor("answer", () -> reply[0] != null || failure[0] != null);
	}

	@Test
	public void repliesAreParsedFromErrnoErrmsgOrErrorAndData() throws Exception {
		send(new WMNullResponeParser(), server.cfgUrl());
		// The config URL answers with code "0" and a completed entity.
		assertEquals("0", reply[0].code);
		assertTrue(reply[0].isCompleted);
		send(new WMNullResponeParser(), "http://127.0.0.1:9/");
		assertNull(reply[0]);
		assertEquals(WMConsts.ERROR_REQUEST_FAILED, failure[0].code);
		// An "error" field is read as the message when "errmsg" is absent; errno 3 leaves the
		// entity not completed, and the empty data array gives no dataObject.
		WMHttpEntity entity = parse(new WMLoginParser(), "{\"errno\":3,\"error\":\"busy\",\"data\":[]}");
		assertEquals("busy", entity.message);
		assertFalse(entity.isCompleted);
		assertNull(entity.dataObject);
		entity = parse(new WMLoginParser(), "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"uid\":\"7\",\"username\":\"u\",\"tokenTime\":\"1\",\"client\":\"c\",\"token\":\"t\"}}");
		assertEquals("7", ((WMUser) entity.object).userId);
		// A reply with only errno 0 reaches onFailed with ERROR_REQUEST_PARSE instead of
		// onCompleted.
		parse(new WMNullResponeParser(), "{\"errno\":0}");
		assertEquals(WMConsts.ERROR_REQUEST_PARSE, failure[0].code);
		assertNull(reply[0]);
	}

	/** Hands a reply body straight to a parser's onParse, as the request would. */
	private WMHttpEntity parse(WMHttpRequest parser, String body) throws Exception {
		// mListener is declared on WMHttpRequest itself, so it is looked up there; onParse is
		// looked up on the concrete parser class, so it must be declared by that subclass.
		java.lang.reflect.Field listener = WMHttpRequest.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		listener.set(parser, recorder());
		Method onParse = parser.getClass().getDeclaredMethod("onParse", JSONObject.class);
		onParse.setAccessible(true);
		onParse.invoke(parser, new JSONObject(body));
		// Null when the parser reported a failure, which is then found in failure[0].
		return reply[0];
	}

	@Test
	public void panelMenuKeepsTheRowsBeforeABadOne() throws Exception {
		// The second row lacks most fields; parsing keeps the rows before it, so exactly one row
		// remains.
		WMHttpEntity entity = parse(new WMFloatConfigParser(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"rows\":["
				+ "{\"id\":2,\"title\":\"礼包\",\"icon\":\"\",\"webUrl\":\"\",\"activity\":\"Float.WMFloatGiftActivity\",\"width\":1,\"height\":1,\"hasNew\":0},"
				+ "{\"id\":3,\"title\":\"坏\"}]}}");
		List<?> rows = (List<?>) entity.object;
		assertEquals(1, rows.size());
	}

	@Test
	public void payChannelsMapServerIdsToButtons() throws Exception {
		WMPayPresenter presenter = new WMPayPresenter();
		// Before init, button 3 already counts as valid.
		assertTrue(presenter.isValidPayChannel(3));
		logIn("rules1");
		// mPayInfo is public, hence getField; the presenter reads the amount and user set here.
		java.lang.reflect.Field info = com.nortavo.platform.common.WMDataCenter.class.getField("mPayInfo");
		com.nortavo.platform.model.WMPayInfo payInfo = new com.nortavo.platform.model.WMPayInfo();
		payInfo.setAmount("6");
		info.set(data(), payInfo);
		presenter.init("{\"pay_ch_config\":\"1,6,16\",\"pay_ch_red_packet_config\":\"8\",\"priority_use_aliay\":0,\"is_real_user\":1,"
				+ "\"can_use_redpacket\":0,\"redpacket\":0,\"real_money\":6}");
		// With pay_ch_config "1,6,16", buttons 3, 4 and 6 of 0 to 6 are valid and all others are
		// not.
		boolean[] expected = {false, false, false, true, true, false, true};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("button " + i, expected[i], presenter.isValidPayChannel(i));
		}
		// The red-packet config "8" allows a red packet for sftweixin only, not for alipay.
		assertTrue(presenter.isValidUseRedPacket(PayChannel.sftweixin));
		assertFalse(presenter.isValidUseRedPacket(PayChannel.alipay));
	}

	@Test
	public void mCoinChannelsShowOneWeixinEntry() throws Exception {
		com.nortavo.platform.model.WMFloatUser user = new com.nortavo.platform.model.WMFloatUser();
		user.setMbPayChannel("3,8");
		data().foatUser = user;
		List<Map<String, Object>> list = new WMFloatMoneyPresenter().initPayChannel(RuntimeEnvironment.getApplication());
		// With ids 3 and 8 the list has three entries, sftweixin first and alipay second; with id
		// 2 it has two, alipay first.
		assertEquals(3, list.size());
		assertEquals(PayChannel.sftweixin, list.get(0).get("key"));
		assertEquals(PayChannel.alipay, list.get(1).get("key"));
		user.setMbPayChannel("2");
		list = new WMFloatMoneyPresenter().initPayChannel(RuntimeEnvironment.getApplication());
		assertEquals(2, list.size());
		assertEquals(PayChannel.alipay, list.get(0).get("key"));
	}

	@Test
	public void savedAccountsAreReplacedByName() throws Exception {
		// startGame brings up the SDK, whose singletons resetSdk cleared, before the account store
		// is used.
		startGame();
		for (String token : new String[] {"t1", "t2"}) {
			WMDBUser user = new WMDBUser();
			user.userId = "42";
			user.userName = "same";
			user.tokenTime = "1";
			user.client = "c";
			user.token = token;
			WMDBHelper.getInstance().update(user);
		}
		// Saving the same user name twice keeps one row, and the second token wins.
		assertEquals(1, WMDBHelper.getInstance().query().size());
		assertEquals("t2", WMDBHelper.getInstance().queryWithUserId("42").token);
		assertNull(WMDBHelper.getInstance().queryWithUserName("other"));
	}

	@Test
	public void settingsWithoutAContextUseTheGames() throws Exception {
		startGame();
		// No context is passed, so a successful put and get show the game's context is used.
		assertTrue(WMSharedPreferences.putString("wm_settings", "k", "v"));
		assertEquals("v", WMSharedPreferences.getString("wm_settings", "k"));
	}

	@Test
	public void channelComesFromTheApkEntryName() throws Exception {
		File apk = File.createTempFile("game", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// Only the entry name matters: the text after "channel-" becomes the channel id, here
			// a-b-c with its dashes kept.
			zip.putNextEntry(new ZipEntry("META-INF/channel-a-b-c"));
			zip.closeEntry();
		}
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		try {
			startGame();
			assertEquals("a-b-c", data().mChannelId);
		} finally {
			// Cleared in finally so later tests do not read this temp file; with no source dir the
			// channel falls back to "Normal".
			RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = null;
		}
		startGame();
		assertEquals("Normal", data().mChannelId);
	}

	@Test
	public void passwordLengthLimitsComeFromTheConfig() throws Exception {
		// A minimum of 8 makes the 7-character password too short, while the 21-character one
		// fails the format check instead.
		server.config.put("PWDMINLENGTH", 8);
		try {
			TestGame game = startGame();
			WMLoginActivity login = loginScreen(game);
			click(login, "reg_type_choose_login");
			type(login, "login_account_et", "player1");
			type(login, "login_pwd_et", "seven77");
			click(login, "login_commit");
			assertEquals("密码长度过短", toast());
			type(login, "login_pwd_et", "abcdefghijklmnopqrstu");
			click(login, "login_commit");
			assertEquals("密码格式错误，请重新输入", toast());
		} finally {
			server.config.put("PWDMINLENGTH", 6);
		}
	}

	@Test
	public void codeCountdownEndsAndBringsTheButtonBack() throws Exception {
		WMLoginActivity login = loginScreen(startGame());
		click(login, "reg_type_choose_mobile");
		type(login, "reg_mobile_et", "13800000099");
		click(login, "reg_mobile_get_code");
		// The get-code button hides as soon as the code is sent, and a countdown label shows
		// instead.
		waitFor("code", () -> view(login, "reg_mobile_get_code").getVisibility() == View.GONE);
		// The looper is advanced one second at a time; after 119 ticks the label reads 1s.
		for (int second = 0; second < 119; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("倒计时1s", ((TextView) view(login, "reg_mobile_get_code_time")).getText().toString());
		// Two more seconds end the countdown, bringing the button back and hiding the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, view(login, "reg_mobile_get_code").getVisibility());
		assertEquals(View.GONE, view(login, "reg_mobile_get_code_time").getVisibility());
	}
}
