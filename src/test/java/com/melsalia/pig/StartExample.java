package com.melsalia.pig;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does (SplashActivity from the launcher, then PigActivity) and writes
 * the menu screen to target/menu.png. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void menuScreen() throws Exception {
		MenuView menu = (MenuView) StartTest.content(StartTest.start());
		menu.surfaceCreated(menu.getHolder());
		try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
			StartTest.draw(menu).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
