/*
 * Finishes a quick registration by polling recvregmsg into the engine's cardBuf until a result
 * arrives, then logging in with the account the server assigned. A result of 1 with cardBuf[0]
 * other than 1, or a result of -1, posts a fixed error as code 103 and ends the runnable; 0 keeps
 * polling.
 */
package com.melsalia.pig;

import android.os.Message;
import android.util.Log;

final class QuickRegRunnable implements Runnable {
	final GameEngine engine;

	QuickRegRunnable(GameEngine gameengine) {
		engine = gameengine;
	}

	public final void run() {
		Log.v("123", "mQuickRegRunnable start");
		int flag = 0;
		// Flag values other than 1, 0 and -1 fall through and poll again, just as 0 does.
		while (true) {
			Log.v("123", "recvmsg start");
			flag = engine.recvregmsg(engine.cardBuf);
			Log.v("123", "recvmsg end" + Integer.toString(flag));

			if (flag == 1) {
				if (engine.cardBuf[0] == 1) {
					break;
				}
				Log.v("123", "注册失败");
				engine.errorMsg = "服务器故障，请登录官网www.cardhall.example注册账号";
				Message msg = Message.obtain();
				msg.what = 103;
				msg.obj = engine.errorMsg;
				engine.myHandler.sendMessage(msg);
				Log.v("123", "注册线程结束");
				return;
			} else if (flag == 0) {
				Log.v("123", "jixudengdai");
				continue;
			} else if (flag == -1) {
				Log.v("123", "注册失败");
				engine.errorMsg = "服务器故障，请登录官网www.cardhall.example注册账号";
				Message msg = Message.obtain();
				msg.what = 103;
				msg.obj = engine.errorMsg;
				engine.myHandler.sendMessage(msg);
				Log.v("123", "注册线程结束");
				return;
			}
		}
		// 服务器返回的新用户名在第1-20位，密码在第21-32位，空格不计
		char szNewName[] = new char[20];
		char szNewPassword[] = new char[12];
		// cardBuf[1..20] fills the name slots 0..19, and cardBuf[21..32] fills the password slots
		// 0..11. A space leaves its slot as '\0', and trim() strips such slots at either end, so
		// "ab" followed by 18 spaces becomes "ab".
		for (int i = 0; i < 20; i++) {
			if (engine.cardBuf[i + 1] != 32) {
				szNewName[i] = engine.cardBuf[i + 1];
			}
		}
		for (int i = 0; i < 12; i++) {
			if (engine.cardBuf[i + 21] != 32) {
				szNewPassword[i] = engine.cardBuf[i + 21];
			}
		}
		Log.v("123", String.valueOf(szNewName).trim());
		engine.LoginGame(String.valueOf(szNewName).trim(),
				String.valueOf(szNewPassword).trim());

		Log.v("123", "注册线程结束");
	}

}
