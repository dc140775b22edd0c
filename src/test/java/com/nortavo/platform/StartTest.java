package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortavo.example.GameActivity;
import com.nortavo.platform.common.WMConsts;

import org.junit.Test;

public class StartTest extends SdkTestBase {

	@Test
	public void fullInitReadsConfigReportsActivationAndOpensSocket() throws Exception {
		GameActivity game = startGame();
		assertEquals("init completed", game.heard.get(0));
		assertEquals(server.base() + "login/", WMConsts.LOGIN_URL);
		waitFor("activation report", () -> server.reports.stream().anyMatch(r -> r.startsWith("api/stat/active")));
		waitFor("socket status", () -> socket.events.stream().anyMatch(e -> e.startsWith("status")));
	}
}
