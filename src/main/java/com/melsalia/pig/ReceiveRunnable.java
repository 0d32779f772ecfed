/*
 * Listening loop for the engine's socket. It blocks on reader.read into outBuffer and passes each
 * chunk and its length to GetMessage. It stops on a read of 0 or less, on an exception, or once
 * socket is null.
 */
package com.melsalia.pig;

import com.melsalia.utils.TLog;

final class ReceiveRunnable implements Runnable {
	final GameEngine engine;

	ReceiveRunnable(GameEngine gameengine) {
		super();
		engine = gameengine;
	}

	public final void run() {

		while (engine.socket != null) {
			boolean disconnect = false;
			int flag = 0;
			try {
				flag = engine.reader.read(engine.outBuffer);
				TLog.v("123", "jianting " + Integer.toString(flag));
				if (flag > 0) {
					// For example, a read of 5 elements whose first is 7 records "接收消息 5 7".
					engine.lastMessage = "接收消息 " + Integer.toString(flag) + " "
							+ Integer.toString(engine.outBuffer[0]);
					engine.GetMessage(engine.outBuffer, flag);

				}

				// 判断是否拿到数据
				if (flag <= 0) {
					disconnect = true;
				}
			} catch (Exception e) {
				TLog.v("123", "断开了");
				disconnect = true;
			}
			if (disconnect) {
				break;
			}
		}
		TLog.v("123", "监听线程结束");
	}

}
