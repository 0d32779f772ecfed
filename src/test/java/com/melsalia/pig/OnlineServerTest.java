/*
 * Covers what the server sends: a notice shown as a dialog after login, the end of the connection
 * with and without a leave message, and an update notice before login that opens its download
 * address. Each step is awaited with until from OnlineLoginTest.
 */
package com.melsalia.pig;

import static com.melsalia.pig.OnlineLoginTest.login;
import static com.melsalia.pig.OnlineLoginTest.online;
import static com.melsalia.pig.OnlineLoginTest.shown;
import static com.melsalia.pig.OnlineLoginTest.until;
import static com.melsalia.pig.StartTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.melsalia.server.StubGameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineServerTest {
	StubGameServer server;
	PigActivity activity;
	GameEngine engine;

	@Before
	public void setUp() throws Exception {
		server = OnlineLoginTest.standIn();
		activity = StartTest.start();
		engine = activity.gameEngine;
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void noticeLeavingAndTheServersEnd() throws Exception {
		login(engine, "abcd", "1234");
		until(() -> online(engine));
		server.notice("今晚十点停机维护。");
		until(() -> shown().equals("今晚十点停机维护。"));
		// A 129-char message with 'f' first; the test expects it to bring up HelpView.
		char[] leave = new char[129];
		leave[0] = 'f';
		engine.sendmsg(leave);
		until(() -> content(activity) instanceof HelpView);
		server.close();
		// Closing the server after the leave must show the disconnect message and return to the
		// menu, and sendmsg then returns 0.
		until(() -> shown().equals("与游戏服务器连接断开。") && content(activity) instanceof MenuView);
		assertEquals(0, engine.sendmsg(leave));
	}

	@Test
	public void theServersEndWithoutLeavingShowsNothing() throws Exception {
		login(engine, "abcd", "1234");
		until(() -> online(engine));
		server.close();
		until(() -> engine.sendmsg(new char[129]) == 0);
		// Without the leave, the same end shows no dialog at all.
		assertEquals("", shown());
	}

	@Test
	public void updateNoticeOpensItsAddress() throws Exception {
		engine.ConnectGameSvr();
		// ConnectGameSvr alone, without login, must bring the update question and dataType 35.
		until(() -> shown().equals("游戏现在已经有了更新内容，是否进行升级？") && engine.dataType == 35);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button must start an ACTION_VIEW of the address the server gave.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.cardhall.example/pig.apk", open.getData().toString().trim());
	}
}
