/*
 * Runs the example game activity under Robolectric against two locally started servers and prints
 * the class of the first activity the SDK starts. main runs the one test through JUnitCore and
 * turns its outcome into the exit status. The test puts the servers' addresses into the game's
 * launch intent. It then drains the main looper until an activity opens, the game's first callback
 * is something other than a successful init, or ten seconds pass. Both servers are stopped
 * whatever happens.
 */
package com.nortavo.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.SocketServer;

/**
 * The start (./start.sh): runs the example game under Robolectric, the host here, against the
 * stand-in servers, prints what the SDK tells the game and names the screen it opens for login.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(ExampleRun.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer();
		SocketServer socket = new SocketServer();
		// The socket server starts first so its address is already in the platform server's config
		// when that server starts.
		server.config.put("SOCKET_URL", socket.start(0));
		server.start(0);
		try {
			Intent intent = new Intent().putExtra("cfg_url", server.cfgUrl()).putExtra("aggregator_url", server.base() + "aggregator/");
			GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
			Intent opened = null;
			for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				// Intents without an explicit component are skipped; the loop stops at the first
				// one that has one.
				for (Intent next; opened == null && (next = shadowOf(game.getApplication()).getNextStartedActivity()) != null; ) {
					opened = next.getComponent() != null ? next : null;
				}
				if (opened != null || !game.heard.isEmpty() && !game.heard.get(0).startsWith("InitCallback 1")) {
					break;
				}
			}
			System.out.println(opened == null ? "no login screen opened" : "the SDK opened the screen " + opened.getComponent().getClassName());
		} finally {
			server.stop();
			socket.stop();
		}
	}
}
