/*
 * Drives online login through the real dialogs against a StubGameServer on port 8001 that holds
 * the one account abcd/1234. Network work runs off the main thread, so until idles the main looper
 * and sleeps between polls of a condition. shown reads the message of the latest dialog.
 */
package com.melsalia.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.melsalia.server.StubGameServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineLoginTest {
	StubGameServer server;
	PigActivity activity;
	GameEngine engine;

	/** The stand-in on 8001 (ConnectGameSvr's port too) with one account; the client set to it. */
	static StubGameServer standIn() throws Exception {
		// Set before any activity is started, since setUp calls standIn ahead of StartTest.start.
		System.setProperty("pig.server.port", "8001");
		StubGameServer server = new StubGameServer(8001);
		server.addAccount("abcd", "1234");
		return server;
	}

	@Before
	public void setUp() throws Exception {
		server = standIn();
		activity = StartTest.start();
		engine = activity.gameEngine;
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** The login dialog as startNetGame shows it. */
	static AlertDialog loginDialog(GameEngine engine) {
		engine.startNetGame();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String field(AlertDialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getText().toString();
	}

	/** Fills the login dialog in and clicks 登录. */
	static void login(GameEngine engine, String name, String password) {
		AlertDialog dialog = loginDialog(engine);
		((EditText) dialog.findViewById(R.id.etv_username)).setText(name);
		((EditText) dialog.findViewById(R.id.etv_password)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Lets the main looper run while the network threads work, until done holds. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds, before the assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle, so messages posted just as done turned true are handled before returning.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	static String shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Empty for no dialog, a closed one or one without a message, so polling never throws.
		return dialog == null || !dialog.isShowing() || shadowOf(dialog).getMessage() == null ? ""
				: shadowOf(dialog).getMessage().toString();
	}

	static boolean online(GameEngine engine) {
		// Logged in and in a room: three room names, with the first and last checked.
		return engine.roomCount == 3 && "初级场".equals(engine.rooms[0]) && "高级场".equals(engine.rooms[2]);
	}

	@Test
	public void loginDialogFillsTheLastLoginAndChecksLengths() throws Exception {
		// A three-letter name is below the 4-12 range.
		login(engine, "abc", "1234");
		until(() -> shown().equals("用户名必须为4-12个字符。"));
		// The next dialog comes back filled with the rejected name and password.
		AlertDialog dialog = loginDialog(engine);
		assertEquals("abc", field(dialog, R.id.etv_username));
		assertEquals("1234", field(dialog, R.id.etv_password));
		// Thirteen characters, over the limit of 12.
		login(engine, "abcd", "1234567890123");
		until(() -> shown().equals("密码必须为4-12个字符。"));
		assertEquals(0, engine.roomCount);
	}

	@Test
	public void loginFillsTheRoomsAndSendsTheHeartbeat() throws Exception {
		login(engine, "abcd", "1234");
		until(() -> online(engine));
		assertEquals(1, engine.onlineCount);
		assertEquals(1, engine.counters[0]);
		assertEquals(0, engine.counters[1]);
		assertTrue(engine.loggedIn && engine.inRoom);
		engine.onlineCount = 0;
		// With onlineCount cleared and tickCount at 59, the next tick must send one heartbeat and
		// bring onlineCount back to 1.
		engine.tickCount = 59;
		until(() -> server.heartbeats == 1 && engine.onlineCount == 1);
	}

	@Test
	public void wrongPasswordOrNoServerShowsWhy() throws Exception {
		login(engine, "abcd", "4321");
		until(() -> shown().equals("用户名或者密码错误。"));
		// With the server gone, the same good login must fail to connect.
		server.close();
		login(engine, "abcd", "1234");
		until(() -> shown().equals("连接到游戏服务器失败。"));
		assertEquals(0, engine.roomCount);
	}
}
