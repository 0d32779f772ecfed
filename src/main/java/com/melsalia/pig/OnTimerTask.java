/*
 * TimerTask adapter that calls the engine's OnTimer on the timer's thread each time it fires.
 */
package com.melsalia.pig;

import java.util.TimerTask;

final class OnTimerTask extends TimerTask {
	final GameEngine engine;

	OnTimerTask(GameEngine gameengine) {
		super();
		engine = gameengine;
	}
	public final void run() {
		engine.OnTimer();
	}
}
