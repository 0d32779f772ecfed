/*
 * Dialog button handler that records an analytics event for a declined update, using the engine's
 * context, and does nothing else.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

final class CancelUpdateListener implements DialogInterface.OnClickListener {
	final GameEngine engine;

	CancelUpdateListener(GameEngine gameengine) {
		engine = gameengine;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		MobclickAgent.onEvent(engine.context, "canel_update");
	}
}
