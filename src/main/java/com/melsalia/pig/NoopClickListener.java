/*
 * Dialog button listener whose onClick ignores both the dialog and the pressed button and does
 * nothing.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 无操作按钮监听
 * 
 */
final class NoopClickListener implements DialogInterface.OnClickListener {
	final PigActivity activity;
	final GameView gameView;
	/**
	 * Each constructor sets one of the two references and leaves the other null.
	 */
	NoopClickListener(PigActivity activity) { this.activity = activity; gameView = null; }

	NoopClickListener(GameView view) {
		activity = null;
		gameView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
