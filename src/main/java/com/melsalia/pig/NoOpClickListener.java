package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 无操作按钮监听
 * 
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	final GameView gameView;

	NoOpClickListener(GameView view) {
		gameView = view;
	}

	/**
	 * Empty body. A click with this listener changes no game state.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
