package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 菜单界面退出游戏
 * 
 */
final class MenuExitClickListener implements DialogInterface.OnClickListener {
	final MenuView menuView;

	MenuExitClickListener(MenuView view) {
		menuView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// show3DAvatars is cleared before message 6 is posted, so the handler sees it cleared.
		this.menuView.gameEngine.show3DAvatars = false;
		this.menuView.gameEngine.myHandler.sendEmptyMessage(6);
	}
}
