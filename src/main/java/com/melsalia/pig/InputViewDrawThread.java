/*
 * Draws InputView onto its SurfaceHolder only when the view's bneedredraw flag is set, checking
 * every 100 ms while running. InputViewInitTask sets that flag after the bitmaps are built.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * 触屏界面重绘线程任务
 * 
 */
final class InputViewDrawThread extends Thread {
	final InputView inputView;
	private SurfaceHolder holder;
	private int sleepMillis;
	private volatile boolean running = false;
	private InputView view;

	public InputViewDrawThread(InputView view, SurfaceHolder surfaceHolder, InputView drawView) {
		this.inputView = view;
		this.sleepMillis = 100;
		this.holder = surfaceHolder;
		this.view = drawView;
	}

	@Override
	@SuppressLint("WrongCall")
	public final void run() {
		while (running) {
			if (view.bneedredraw) {
				// The flag is cleared before drawing, so a request raised while onDraw runs is not
				// lost and triggers another draw on the next check.
				view.bneedredraw = false;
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
			}
			try {
				this.sleep(sleepMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setFlag(boolean running) {
		this.running = running;
	}
}
