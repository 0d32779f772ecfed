/*
 * Performs a normal registration by sending regInfo through quickreginfo and then polling
 * recvreginfomsg into cardBuf until a reply arrives. The server's message is posted as code 103,
 * and when cardBuf[0] is 1 the runnable logs in with the given name and password. A failed connect
 * posts a fixed error as code 103.
 */
package com.melsalia.pig;

import android.os.Message;
import android.util.Log;

final class NormalRegRunnable implements Runnable {
	final GameEngine engine;
	final char regInfo[];
	final String userName;
	final String password;
	NormalRegRunnable(GameEngine e, char[] info, String name, String pwd) {
		super();
		engine = e;
		regInfo = info;
		userName = name;
		password = pwd;
	}
	public void run() {
		Log.v("123", "normalreg start");
		int j = engine.quickreginfo(regInfo);
		Log.v("123", "normalquickreg end");
		if (j == 1) {
			Log.v("123", "普通注册连接服务器成功");
			Log.v("123", "mQuickRegRunnable start");
			int i = 0;
			// A result of 0 means keep waiting, and any value other than 1 loops again; the loop
			// exits only through the return on 1.
			while (true) {
				Log.v("123", "recvmsg start");
				i = engine.recvreginfomsg(engine.cardBuf);
				Log.v("123", (new StringBuilder(
						"recvmsg end")).append(Integer.toString(i))
						.toString());
				if (i == 1) {
					Log.v("123", "注册结果");
					engine.errorMsg = engine.getmessage();
					Message msg1 = Message.obtain();
					msg1.what = 103;
					msg1.obj = engine.errorMsg;
					engine.myHandler.sendMessage(msg1);
					if (engine.cardBuf[0] == 1) {
						// This text overwrites errorMsg after the server message has already been
						// posted, so this runnable does not display it.
						engine.errorMsg = "普通注册成功";
						engine.LoginGame(String.valueOf(userName),
								String.valueOf(password));
					}
					return;
				} else if (i == 0) {
					Log.v("123", "jixudengdai");
				}
			}
		}
		Log.v("123", "普通注册连接服务器失败");
		engine.errorMsg = "连接到服务器失败，可能是网络故障或者服务器维护";
		Message msg = Message.obtain();
		msg.what = 103;
		msg.obj = engine.errorMsg;
		engine.myHandler.sendMessage(msg);
	}
}
