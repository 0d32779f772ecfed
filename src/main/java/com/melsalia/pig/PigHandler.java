/*
 * Dispatches integer message codes on the thread that built the activity. Codes 1 to 6 switch to
 * the menu, game, input, help, registration and rules screens; 21 may show the interstitial; 101
 * to 104 open the exit dialog, update the game, show msg.obj as text or call showDialog(1).
 */
package com.melsalia.pig;

import android.os.Handler;
import android.os.Message;

final class PigHandler extends Handler {
	final PigActivity activity;
	PigHandler(PigActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.initMenuView();
		}
		if (msg.what == 2) {
			activity.initGameView();
		}
		if (msg.what == 3) {
			activity.initInputView();
		}
		if (msg.what == 4) {
			activity.initHelpView();
		}
		if (msg.what == 5) {
			activity.initRegistView();
		}
		if (msg.what == 6) {
			activity.initRullView();
		}
		if (msg.what == 21) {
			// MayShowAd runs first, so it counts the request and may restart its clock even when
			// no ad is loaded and nothing shows.
			if(activity.MayShowAd() && activity.interstitialAd.isLoaded()){
				activity.interstitialAd.show();
				return;
			}

		}
		if (msg.what == 101) {
			activity.MyClose();
		}
		if (msg.what == 102) {
			activity.gameEngine.UpdateGame();
		}
		if (msg.what == 103) {
			String txStr = (String) msg.obj;
			activity.ShowMessage(txStr);
		}
		if (msg.what == 104) {
			activity.showDialog(1);
		}
	}
}
