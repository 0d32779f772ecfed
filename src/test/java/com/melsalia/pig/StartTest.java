/*
 * Drives the app through Robolectric as a user would: start() follows the splash to PigActivity,
 * content() yields the screen now shown, draw() renders it to an 800x480 bitmap and tap() sends a
 * touch down and up. The tests check the menu's drawn pixels, scrolling and leaving help, and the
 * activity's back and volume keys. The helpers are static so other test classes reuse them, and
 * each runs the main looper so posted work has landed before asserts.
 */
package com.melsalia.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts SplashActivity as the launcher does and follows it to PigActivity. */
	static PigActivity start() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = null;
		// The splash hands over on its own timing, so this polls every 50 ms, up to 100 times
		// (about 5 seconds), and stops at the first started activity recorded.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("splash starts the game", next);
		assertTrue(splash.isFinishing());
		// PigActivity is built from the very intent the splash sent, so whatever it carried
		// reaches the game.
		return Robolectric.buildActivity(PigActivity.class, next).setup().get();
	}

	static View content(PigActivity activity) {
		// Idling first runs posted work such as a screen switch, so the child read below is the
		// screen shown now.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws a view as its render thread does (the views' onDraw is public). */
	static Bitmap draw(View view) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		// onDraw is found by reflection on the runtime class, so any screen with a public
		// onDraw(Canvas) can be rendered without a cast.
		view.getClass().getMethod("onDraw", Canvas.class).invoke(view, new Canvas(bitmap));
		return bitmap;
	}

	static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Both events share one time and point, making a tap with no movement.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view, BitButton button) {
		// Aims at the button's center: for posX 100 and width 200, x is 100 + 200 / 2 = 200.
		tap(view, button.posX + button.GetWidth() / 2, button.posY + button.GetHeight() / 2);
	}

	@Test
	public void startShowsTheMenu() throws Exception {
		PigActivity activity = start();
		MenuView menu = (MenuView) content(activity);
		// No surface is created under Robolectric, so the callback is run by hand before drawing.
		menu.surfaceCreated(menu.getHolder());
		Bitmap screen = draw(menu);
		BitButton single = menu.buttons.GetButton(0);
		BitButton help = menu.buttons.GetButton(1);
		// Compares a point 5 pixels in from the button's left edge, at half its height, with the
		// same point of the button's own bitmap.
		assertEquals(single.bitButton.getPixel(5, single.GetHeight() / 2),
				screen.getPixel(single.posX + 5, single.posY + single.GetHeight() / 2));
		assertEquals(help.bitButton.getPixel(5, help.GetHeight() / 2),
				screen.getPixel(help.posX + 5, help.posY + help.GetHeight() / 2));
		assertEquals(menu.foreground.getPixel(400, 118), screen.getPixel(400, 118));
		assertEquals(menu.background.getPixel(20, 20), screen.getPixel(20, 20));
		// The two probed layers must differ there, else both checks above could pass with one
		// layer drawn.
		assertNotEquals(screen.getPixel(400, 118), screen.getPixel(20, 20));
		boolean label = false;
		// Scans x 680..789, y 450..474 for any pixel with red above 100, stopping at the first.
		for (int x = 680; x < 790 && !label; x++) {
			for (int y = 450; y < 475 && !label; y++) {
				label = Color.red(screen.getPixel(x, y)) > 100;
			}
		}
		assertTrue("version label drawn", label);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		PigActivity activity = start();
		MenuView menu = (MenuView) content(activity);
		tap(menu, menu.buttons.GetButton(1));
		HelpView help = (HelpView) content(activity);
		help.surfaceCreated(help.getHolder());
		Bitmap before = draw(help);
		long t = SystemClock.uptimeMillis();
		help.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		// Dragging from y 400 to 250 moves the finger up 150 pixels, which must scroll by exactly
		// 150.
		help.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 250, 0));
		assertEquals(150, help.scrollY);
		assertNotEquals(before.getPixel(400, 200), draw(help).getPixel(400, 200));
		tap(help, help.buttons.GetButton(0));
		help.surfaceDestroyed(help.getHolder());
		assertTrue(content(activity) instanceof MenuView);
	}

	@Test
	public void backKeyAsksToLeaveAndVolumeKeysSetMusicVolume() throws Exception {
		PigActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("要离开遊戲嗎?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume-up press adds max / 7 with integer division; for max 15, 7 becomes 7 + 2 = 9.
		assertEquals(max / 2 + max / 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Two presses down from 9 give 9 - 2 - 2 = 5, that is max / 2 - max / 7.
		assertEquals(max / 2 - max / 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
