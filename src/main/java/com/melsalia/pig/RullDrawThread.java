/*
 * Repaints a RullView about every 100 ms by locking the canvas, drawing through drawView and
 * posting the frame, with no network checks. setFlag(true) must be called before start(), or run
 * returns immediately.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class RullDrawThread extends Thread {
	/**
	 * run draws with drawView, not with this field.
	 */
	final RullView rullView;
	private SurfaceHolder surfaceHolder;
	private RullView drawView;
	private int sleepInterval = 100;
	/**
	 * This flag is volatile so that setFlag(false) from another thread stops the loop after the
	 * current frame.
	 */
	private volatile boolean running = false;

	public RullDrawThread(RullView rv, SurfaceHolder s, RullView r) {
		rullView = rv;
		surfaceHolder = s;
		drawView = r;
	}

	@SuppressLint("WrongCall")
	public final void run() {

		while (this.running) {
			Canvas c = null;
			try {
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					drawView.onDraw(c);
				}
			} finally {
				// 解锁surface并提交绘制内容
				if (c != null) {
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
