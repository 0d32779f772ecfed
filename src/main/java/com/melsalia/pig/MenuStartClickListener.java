/*
 * Whatever button is pressed, sets continueSaved and clears show3DAvatars on the engine, then
 * posts message 2. Both fields are written before the message is queued.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 菜单界面开始新游戏点击监听
 * 
 */
final class MenuStartClickListener implements DialogInterface.OnClickListener {
	final MenuView menuView;

	MenuStartClickListener(MenuView view) {
		menuView = view;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.menuView.gameEngine.continueSaved = true;
		this.menuView.gameEngine.show3DAvatars = false;
		this.menuView.gameEngine.myHandler.sendEmptyMessage(2);
	}
}
