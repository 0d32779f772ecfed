/*
 * Each Timer tick calls HelpView.OnTimer, running it on the Timer's own background thread.
 */
package com.melsalia.pig;

import java.util.TimerTask;

/**
 * 帮助界面计时任务
 * 
 */
final class HelpViewTimerTask extends TimerTask {
	final HelpView helpView;

	HelpViewTimerTask(HelpView view) {
		super();
		helpView = view;
	}

	@Override
	public final void run() {
		this.helpView.OnTimer();
	}
}
