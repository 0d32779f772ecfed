/*
 * Runs the update check against a local HTTP server. serve() starts StubUpdateServer on
 * stubs/update or on a temporary folder holding given update.xml fields. start() launches the game
 * and waits for UpdateCheckThread. download() presses the dialog's download button and waits for
 * the download thread. Threads are joined by class before the main looper is idled, so dialogs and
 * toasts they post can be asserted, and stop() frees the port after each test.
 */
package com.melsalia.pig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.melsalia.server.StubUpdateServer;
import com.melsalia.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The update check against the stand-in update server, on the port DdzConst.URL names. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Each test gets a fresh folder, removed afterwards, for its own update.xml.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves stubs/update, or the given update.xml fields beside its apk files. */
	void serve(String fields) throws Exception {
		File dir = new File("stubs/update");
		if (fields != null) {
			dir = tmp.newFolder();
			// The given fields are wrapped in an update element, and newapp.apk is copied beside
			// it so it is still served.
			Files.writeString(dir.toPath().resolve("update.xml"), "<update>" + fields + "</update>");
			Files.copy(Path.of("stubs/update/newapp.apk"), dir.toPath().resolve("newapp.apk"));
		}
		server = StubUpdateServer.start(80, dir);
	}

	/** Waits for the app's threads of that class, then runs what they sent to the main looper. */
	static void finish(Class<?> thread) throws InterruptedException {
		// Only live threads are listed, so a thread of that class that has already ended is not
		// joined.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (thread.isInstance(t)) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PigActivity start() throws InterruptedException {
		PigActivity activity = StartTest.start();
		finish(UpdateCheckThread.class);
		return activity;
	}

	/** Clicks the latest dialog's download button; returns the install intent once the download ends. */
	static Intent download(PigActivity activity, Class<?> thread) throws Exception {
		// The positive button downloads; a ProgressDialog must show before the download ends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		finish(thread);
		// A failed download starts nothing, so this returns null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static void assertInstalls(PigActivity activity, Intent intent, String apk) throws Exception {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		File file = new File(intent.getData().getPath());
		// Whichever apk was fetched, it must be saved as cdd.apk in the app's data path.
		assertEquals(new File(Utils.getDataPath(activity), "cdd.apk"), file);
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/update", apk)), Files.readAllBytes(file.toPath()));
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		serve(null);
		PigActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 1.4：牌桌更清楚，出牌更快。", message());
		// Declining must close the dialog, show no other dialog and start no install.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		finish(ApkDownloadThread.class);
		assertFalse(dialog.isShowing());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A second start checks again, this time accepting the offer.
		activity = start();
		assertInstalls(activity, download(activity, ApkDownloadThread.class), "pig.apk");
	}

	@Test
	public void recommendationDownloadsTheNewApp() throws Exception {
		// With version 1 no update dialog is offered, so the message is the recommendation's
		// description.
		serve("<version>1</version><shownewapp>1</shownewapp><newapp_description>try it</newapp_description>"
				+ "<newapp_url>http://apkupdate.gamevendor.example/pig/newapp.apk</newapp_url>");
		PigActivity activity = start();
		assertEquals("try it", message());
		assertInstalls(activity, download(activity, NewAppDownloadThread.class), "newapp.apk");
	}

	@Test
	public void serverDownAndFailedDownloadToast() throws Exception {
		// No server is running yet, so the check fails with exactly one toast.
		start();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u941b\u63d2"));

		serve(null);
		PigActivity activity = start();
		// Stopping the server after the offer makes the download fail: no install intent and a
		// second toast.
		server.stop(0);
		assertNull(download(activity, ApkDownloadThread.class));
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u6d93\u5b2d"));
	}

	@Test
	public void nothingNewShowsNothing() throws Exception {
		serve("<version>1</version><shownewapp>0</shownewapp>");
		PigActivity activity = start();
		assertEquals(1, activity.updateInfo.getVersion());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
