/*
 * Each Timer tick calls GameView.OnTimer on the Timer's background thread, not the UI thread.
 */
package com.melsalia.pig;

import java.util.TimerTask;

/**
 * 计时任务
 * 
 */
final class GameViewTimerTask extends TimerTask {
	final GameView gameView;

	GameViewTimerTask(GameView view) {
		super();
		gameView = view;
	}

	@Override
	public final void run() {
		this.gameView.OnTimer();
	}
}
