/*
 * Login dialog OK handler. It copies the user name and password from the dialog view into the
 * engine and saves both, then checks that each is 4 to 12 characters. If both pass, it shows a
 * progress dialog and starts a LoginThread; otherwise it posts code 103 with the error text to the
 * engine's handler.
 */
package com.melsalia.pig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

final class LoginClickListener implements DialogInterface.OnClickListener {
	final GameEngine engine;
	final View view;

	LoginClickListener(GameEngine g, View l) {
		engine = g;
		view = l;
	}

	public final void onClick(DialogInterface dialog, int which) {
		EditText editText_username = view
				.findViewById(R.id.etv_username);
		EditText editText_userpwd = view
				.findViewById(R.id.etv_password);
		Log.v("123", "username= " + editText_username.getText().toString());
		// Only the password length is logged, never its text.
		Log.v("123", "password length= " + editText_userpwd.getText().length());
		engine.loginName = editText_username.getText().toString();
		engine.loginPassword = editText_userpwd.getText().toString();
		// Both values are saved before validation, so a rejected entry is still stored.
		engine.save(engine.loginName);
		engine.savepwd(engine.loginPassword);
		// Bounds are inclusive: a 3-character name fails, while 4- and 12-character names pass.
		// The name is checked first, so when both are invalid only the name error is posted.
		if (engine.loginName.length() >= 4 && engine.loginName.length() <= 12) {
			if (engine.loginPassword.length() >= 4 && engine.loginPassword.length() <= 12) {
				// The dialog is stored on the engine so that LoginThread can dismiss it when the
				// attempt ends.
				engine.progressDialog = ProgressDialog.show(engine.context,
						"甘蔗斗地主", "正在连接到游戏服务器...", true);
				new LoginThread(this).start();
			} else {
				engine.errorMsg = "密码必须为4-12个字符。";
				engine.myHandler.obtainMessage(103, engine.errorMsg).sendToTarget();
			}
		} else {
			engine.errorMsg = "用户名必须为4-12个字符。";
			engine.myHandler.obtainMessage(103, engine.errorMsg).sendToTarget();
		}
	}
}
