/*
 * Registration against the same server as OnlineLoginTest: quick registration from the login
 * dialog's negative button, and NormalRegInfo with a taken name, a new name and a long name. Each
 * case is expected to end either logged in or with a message.
 */
package com.melsalia.pig;

import static com.melsalia.pig.OnlineLoginTest.field;
import static com.melsalia.pig.OnlineLoginTest.loginDialog;
import static com.melsalia.pig.OnlineLoginTest.online;
import static com.melsalia.pig.OnlineLoginTest.shown;
import static com.melsalia.pig.OnlineLoginTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.melsalia.server.StubGameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineRegTest {
	StubGameServer server;
	GameEngine engine;

	@Before
	public void setUp() throws Exception {
		server = OnlineLoginTest.standIn();
		engine = StartTest.start().gameEngine;
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void quickRegistrationLogsInWithANewAccount() throws Exception {
		loginDialog(engine).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> online(engine));
		assertEquals(1, engine.onlineCount);
		AlertDialog dialog = loginDialog(engine);
		// Quick registration makes a guest name with digits and a six-digit password, which the
		// next login dialog shows.
		assertTrue(field(dialog, R.id.etv_username).matches("guest\\d+"));
		assertTrue(field(dialog, R.id.etv_password).matches("\\d{6}"));
	}

	@Test
	public void registrationRefusesATakenNameAndLogsInANewOne() throws Exception {
		// abcd is the account standIn created, so the name is refused and no rooms appear.
		engine.NormalRegInfo("abcd", "5678", true);
		until(() -> shown().equals("用户名已被使用，请换一个。"));
		assertEquals(0, engine.roomCount);
		engine.NormalRegInfo("efgh", "5678", false);
		until(() -> shown().equals("注册成功。") && online(engine));
		assertEquals("efgh", field(loginDialog(engine), R.id.etv_username));
	}

	@Test
	public void registrationWithANameOverTwentyCharactersLogsIn() throws Exception {
		// A 21-character name still registers and logs in.
		engine.NormalRegInfo("abcdefghijklmnopqrstu", "5678", false);
		until(() -> shown().equals("注册成功。") && online(engine));
	}

	@Test
	public void registrationWithoutTheServerSaysSo() throws Exception {
		server.close();
		loginDialog(engine).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> shown().equals("连接到服务器失败，可能是网络故障或者服务器维护"));
		// The failure dialog is closed first, so the next match must come from a new dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		engine.NormalRegInfo("efgh", "5678", false);
		until(() -> shown().equals("连接到服务器失败，可能是网络故障或者服务器维护"));
		assertEquals(0, engine.roomCount);
	}
}
