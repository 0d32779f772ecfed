/*
 * Runnable that calls the splash activity's jump on whichever thread runs it, so the switch can be
 * posted or scheduled as a task.
 */
package com.melsalia.pig;

/**************************************************************************
 * 类说明： 欢迎界面跳转到游戏主界面
 ***************************************************************************/
final class SplashJumpRunnable implements Runnable {
	final SplashActivity activity;

	SplashJumpRunnable(SplashActivity a) {
		activity = a;
	}

	public final void run() {
		activity.jump();
	}
}
