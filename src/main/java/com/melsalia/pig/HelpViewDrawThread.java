/*
 * Redraws HelpView onto its SurfaceHolder about every 100 ms until setFlag(false). Each pass locks
 * the canvas, draws while holding the holder's monitor, posts the canvas, then sleeps.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * 帮助界面重绘线程任务
 * 
 */
final class HelpViewDrawThread extends Thread {
	final HelpView helpView;
	private SurfaceHolder holder;
	private int sleepMillis;
	/**
	 * Starts false, so setFlag(true) must be called before start() or run returns at once. It is
	 * volatile so a change made from another thread is seen by the loop.
	 */
	private volatile boolean running = false;
	private HelpView view;

	public HelpViewDrawThread(HelpView view, SurfaceHolder surfaceHolder, HelpView drawView) {
		this.helpView = view;
		this.sleepMillis = 100;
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
				if (canvas != null)
					this.holder.unlockCanvasAndPost(canvas);
			}
			try {
				Thread.sleep(sleepMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setFlag(boolean running) {
		this.running = running;
	}
}
