/*
 * Repaints MenuView onto its SurfaceHolder every 500 ms, so at most two frames a second, until
 * setFlag(false). Each pass locks, draws while holding the holder's monitor, and posts.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * 菜单界面重绘线程任务
 * 
 */
final class MenuViewDrawThread extends Thread {
	final MenuView menuView;
	private SurfaceHolder holder;
	private int sleepMillis;
	private volatile boolean running = false;
	private MenuView view;

	public MenuViewDrawThread(MenuView view, SurfaceHolder surfaceHolder, MenuView drawView) {
		this.menuView = view;
		this.sleepMillis = 500;
		this.holder = surfaceHolder;
		this.view = drawView;
	}

	@Override
	@SuppressLint("WrongCall")
	public final void run() {
		while (running) {
			Canvas canvas = null;
			try {
				canvas = this.holder.lockCanvas(null);
				synchronized (this.holder) {
					view.onDraw(canvas);
				}
			} finally {
				// Posting sits in finally, so a canvas that was locked is released even if onDraw
				// throws.
				if (canvas != null)
					this.holder.unlockCanvasAndPost(canvas);
			}
			try {
				this.sleep(sleepMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing the flag ends the loop after the current pass and sleep.
	 */
	public final void setFlag(boolean running) {
		this.running = running;
	}
}
