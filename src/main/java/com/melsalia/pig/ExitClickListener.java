/*
 * Posts message 6 to the engine's handler whatever the button; the dialog and which arguments are
 * ignored.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 确定退出游戏按钮监听
 * 
 */
final class ExitClickListener implements DialogInterface.OnClickListener {

	final GameEngine gameEngine;

	ExitClickListener(GameEngine engine) {
		gameEngine = engine;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.gameEngine.myHandler.sendEmptyMessage(6);
	}
}
