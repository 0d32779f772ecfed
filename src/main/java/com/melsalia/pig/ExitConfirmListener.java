/*
 * Confirm-button listener for the exit dialog. Inside the game view it saves the game and sends
 * message 1 to the engine's handler instead of quitting; on any other screen it ends the process.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final PigActivity activity;

	ExitConfirmListener(PigActivity activity) {this.activity = activity; }

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if(activity.gameEngine.inGameView){
			activity.gameEngine.save();
			activity.gameEngine.myHandler.sendEmptyMessage(1);
		}else {
			System.exit(0);
		}
	}
}
