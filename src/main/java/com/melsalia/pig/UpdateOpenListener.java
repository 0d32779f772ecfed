/*
 * Update dialog OK handler that records an analytics event, then opens the address held in the
 * engine's msgBuffer with a VIEW intent through the engine's context.
 */
package com.melsalia.pig;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.umeng.analytics.MobclickAgent;

final class UpdateOpenListener implements DialogInterface.OnClickListener {
	final GameEngine engine;

	UpdateOpenListener(GameEngine gameengine) {
		engine = gameengine;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		MobclickAgent.onEvent(engine.context, "ok_update");
		// msgBuffer must hold the target address before the dialog is shown; it is converted with
		// String.valueOf and parsed unchanged.
		Uri uri = Uri.parse(String.valueOf(engine.msgBuffer));
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		engine.context.startActivity(intent);
	}
}
