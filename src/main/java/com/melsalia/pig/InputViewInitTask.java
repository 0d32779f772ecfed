/*
 * Builds the input view's bitmaps first, then clears notReady and requests one redraw, so drawing
 * follows setup.
 */
package com.melsalia.pig;

/**
 * 触屏界面初始化任务
 * 
 */
final class InputViewInitTask implements Runnable {
	final InputView inputView;

	InputViewInitTask(InputView inputView) {
		this.inputView = inputView;
	}

	@Override
	public final void run() {
		this.inputView.initBitmap();
		this.inputView.notReady = false;
		this.inputView.bneedredraw = true;
	}
}
