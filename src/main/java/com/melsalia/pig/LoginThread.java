/*
 * Runs the blocking engine login on a background thread with the stored name and password. It then
 * dismisses the progress dialog and posts code 103 with a connection error when the result is
 * anything but 1.
 */
package com.melsalia.pig;

final class LoginThread extends Thread {
	final LoginClickListener loginListener;
	LoginThread(LoginClickListener e) {
		super();
		loginListener = e;
	}
	public final void run() {
		loginListener.engine.loginResult = loginListener.engine.LoginGame(loginListener.engine.loginName, loginListener.engine.loginPassword);
		// The dialog is dismissed on success and failure alike; this relies on LoginClickListener
		// having set progressDialog before start.
		loginListener.engine.progressDialog.dismiss();
		if(loginListener.engine.loginResult != 1)
		{
			loginListener.engine.errorMsg = "连接到游戏服务器失败。";
			loginListener.engine.myHandler.obtainMessage(103, loginListener.engine.errorMsg).sendToTarget();
		}
	}
}
