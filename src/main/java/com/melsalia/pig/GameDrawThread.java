/*
 * Drives the main game surface. While running, it asks the view to refresh network game info
 * whenever the engine flags a change, then locks the canvas, draws, posts the frame and sleeps
 * about 60 ms. setFlag(true) must come before start(), otherwise run ends at once.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**************************************************************************
 * 类说明：游戏主界面不断刷新图象线程
 * 重绘
 ***************************************************************************/
final class GameDrawThread extends Thread {
	private SurfaceHolder surfaceHolder;
	private GameView gameView;
	private int sleepInterval = 60;// sleep毫秒数
	/**
	 * This flag is volatile so that a setFlag(false) from another thread is seen by the loop,
	 * which then stops after finishing its current frame.
	 */
	private volatile boolean running = false;

	public GameDrawThread(SurfaceHolder s, GameView r) {
		surfaceHolder = s;
		gameView = r;
	}

	@SuppressLint("WrongCall")
	public final void run() {
		while (running) {
			if (gameView.engine.loggedIn && gameView.engine.netInfoChanged) {
				// The flag is cleared before the fetch, so a change flagged during GetNetGameInfo
				// triggers another fetch on the next frame.
				gameView.engine.netInfoChanged = false;
				gameView.GetNetGameInfo();
			}
			Canvas c = null;
			try {
				// 锁定整个surface
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					// 具体的绘图操作
					gameView.onDraw(c);
				}
			} finally {
				// 解锁surface并提交绘制内容
				if (c != null) {
					// Posting happens in finally so the canvas is released even if onDraw throws.
					// c stays null when lockCanvas cannot lock the surface.
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
			try {
				Thread.sleep(sleepInterval);// 毫秒
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	public final void setFlag(boolean r) {
		running = r;
	}
}
