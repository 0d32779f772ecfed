/*
 * Runs the network receive loop on its own thread. After initgu, it blocks in recvmsg into
 * cardBuf, pulls pending messages into nameBuf through netgetgameinfo and getmsgbuf, and
 * dispatches each fixed-size message by its first character. Branches update shared GameEngine
 * fields such as rooms, online counts, flags, chat and animation state, and they post messages to
 * myHandler for dialogs and screen changes. The loop ends when recvmsg returns zero or less. Then
 * an optional disconnect error is posted, the engine timer is cancelled and closegu is called.
 */
package com.melsalia.pig;

import android.os.Message;

import com.melsalia.utils.TLog;

/**
 * 接收消息线程
 * 
 */
final class SocketReceiveTask implements Runnable {

	/**
	 * Engine whose buffers, flags and handler every branch below reads or writes.
	 */
	final GameEngine gameEngine;

	SocketReceiveTask(GameEngine engine) {
		gameEngine = engine;
	}

	@Override
	public final void run() {
		TLog.v("123", "mScoketRunnable start");
		// initgu runs once before the loop and is paired with closegu after it exits.
		gameEngine.initgu();
		while (true) {
			TLog.v("1", "recvmsg start");
			// A result of zero or less ends the loop. recvTotal accumulates every return value,
			// including that final one.
			int i = gameEngine.recvmsg(gameEngine.cardBuf);
			gameEngine.recvTotal += i;
			TLog.v("1", "recvmsg length=" + Integer.toString(gameEngine.recvTotal));
			if (i <= 0) {
				break;
			}
			// Set on every positive receive, whether or not any message is decoded below.
			gameEngine.netInfoChanged = true;
			TLog.v("123", "result123=" + Integer.toString(i) + " type=" + Integer.toString(gameEngine.cardBuf[0]) + " buf2=" + Integer.toString(gameEngine.cardBuf[1]) + String.valueOf(gameEngine.cardBuf));
			// Both calls write into nameBuf. After getmsgbuf, nameBuf[0] is used as the message
			// count and the messages follow it.
			gameEngine.netgetgameinfo(gameEngine.nameBuf);
			TLog.v("123", "getgameinfo ok");
			gameEngine.getmsgbuf(gameEngine.nameBuf);
			TLog.v("456", "msgcount=" + Integer.toString(gameEngine.nameBuf[0]));
			if (gameEngine.nameBuf[0] > 0) {
				// One scratch array is reused for every message in this batch; each pass
				// overwrites all packetSize characters.
				char[] msg = new char[gameEngine.packetSize];
				// The second condition stops before a message that would run past nameBuf. With
				// packetSize 10 and nameBuf length 25, message 0 uses indices 1 to 10 and message
				// 1 uses 11 to 20, but message 2 would need index 30, so the loop stops at j = 2.
				for (int j = 0; j < gameEngine.nameBuf[0] && (j + 1) * gameEngine.packetSize < gameEngine.nameBuf.length; j++) {
					// 每条消息占 129 个字符，从下标 1 开始
					for (int k = 0; k < gameEngine.packetSize; k++) {
						msg[k] = gameEngine.nameBuf[j * gameEngine.packetSize + 1 + k];
					}
					// Each branch is chosen by msg[0]; codes that match no branch have no effect.
					if (msg[0] == 'q') {
						TLog.v("123", "获取房间列表成功。");
						// Only roomInfo[0] is used, as the room count; being a char, it is never
						// negative.
						char[] roomInfo = new char[10];
						gameEngine.getroominfo(roomInfo);
						gameEngine.roomCount = roomInfo[0];
						// Names are fetched for at most rooms.length rooms, even if a larger count
						// is reported.
						for (int l = 0; l < gameEngine.roomCount && l < gameEngine.rooms.length; l++) {
							gameEngine.rooms[l] = gameEngine.getroomname(l);
						}
						// Receiving the room list marks the client as in a room and no longer
						// leaving a table.
						gameEngine.leavingTable = false;
						gameEngine.inRoom = true;
						// Any slot that getonline leaves unwritten reads as 0.
						int[] online = new int[20];
						for (int i2 = 0; i2 < 20; i2++) {
							online[i2] = 0;
						}
						// online[0] goes to onlineCount. online[1..] are per-room counts, copied for
						// at most roomCount rooms, counters.length entries and 19 values.
						gameEngine.getonline(online);
						gameEngine.onlineCount = online[0];

						for (int i3 = 0; i3 < gameEngine.roomCount && i3 < gameEngine.counters.length
								&& i3 + 1 < online.length; i3++) {
							gameEngine.counters[i3] = online[(i3 + 1)];
						}
					} else if ((msg[0] == 'n') || (msg[0] == 'o')) {
						// Refreshes only the online counts, with the same bounds as the room-list
						// branch, and does not refetch room names.
						int[] online = new int[20];
						for (int i1 = 0; i1 < 20; i1++) {
							online[i1] = 0;
						}
						gameEngine.getonline(online);

						gameEngine.onlineCount = online[0];
						int i2 = 0;
						// Stops at the first bound reached among roomCount, counters.length and
						// online's last slot. For example, roomCount 3 with 10 counters copies
						// online[1..3] into counters[0..2].
						while (true) {
							if (i2 >= gameEngine.roomCount || i2 >= gameEngine.counters.length
									|| i2 + 1 >= online.length) {
								break;
							}
							gameEngine.counters[i2] = online[(i2 + 1)];
							i2++;
						}
					} else if (msg[0] == 'f') {
						// The leave path in SaveClickListener posts the same message 4.
						gameEngine.leftTable = true;
						gameEngine.myHandler.sendEmptyMessage(4);

					} else if (msg[0] == 'w') {
						TLog.v("123", "119type=" + Integer.toString(msg[1]));
						// resetCount is set to 2 for every 'w' message, before any text is chosen.
						gameEngine.resetCount = 2;
						if (msg[1] == 1) {
							gameEngine.errorMsg = "已经登录的账号。";
						}
						if (msg[1] == 2) {
							gameEngine.errorMsg = "连接数据库服务器失败,请稍后登陆。";
						}

						if ((msg[1] != 1) && (msg[1] != 2)) {
							gameEngine.errorMsg = "用户名或者密码错误。";
						}
						// The text sent in message 103 is whatever getmessage returns.
						gameEngine.errorMsg = gameEngine.getmessage();
						// The error text travels in obj, with what set to 103, as in the other
						// error branches.
						Message message = Message.obtain();
						message.what=103;
						message.obj=gameEngine.errorMsg;
						gameEngine.myHandler.sendMessage(message);
					} else if (msg[0] == 'v') {
						TLog.v("123", "118 type=" + Integer.toString(msg[1]));
						// loginStep becomes 1 only for msg[1] == 1; any other value gives 2.
						if (msg[1] == 1) {
							gameEngine.loginStep = 1;
						} else {
							gameEngine.loginStep = 2;
						}
						// Copies the 120 characters msg[2..121] into msgBuffer and turns each NUL
						// into a space. This needs packetSize of at least 122 and msgBuffer of at
						// least 120.
						for(int idx=0;idx<120;idx++){
							if(msg[idx+2]!=0){
								gameEngine.msgBuffer[idx]=msg[idx+2];
							}else {
								gameEngine.msgBuffer[idx]=' ';
							}
							
						}
						TLog.v("123", "update msg =" +String.valueOf(msg));
						gameEngine.myHandler.sendEmptyMessage(104);
					} else if (msg[0] == '\002') {
						// continue moves on to the next message in this batch, not to the next
						// receive.
						if (gameEngine.gameView == null) {
							continue;
						}
						try {
							// The seat on turn is read before GetGameStatus refreshes the view,
							// and that earlier seat drives the sound and the animation checks.
							int i1 = gameEngine.gameView.m_nWhoIsOnTurn;
							gameEngine.gameView.GetGameStatus();
							gameEngine.gameView.PlaySound(i1);
							// No animation starts when that seat passed.
							if (gameEngine.gameView.getPlayerPass(i1)) {
								continue;
							}
							// Each matching tributeState restarts an animation at index 0 with its
							// own type: 9 or 10 gives 3, 7 gives 2, and 11 or 12 gives 1 only if
							// the seat did not pass.
							if ((gameEngine.gameView.tributeState == 10)
									|| (gameEngine.gameView.tributeState == 9)) {
								gameEngine.m_nAniType = 3;
								gameEngine.m_nAniIdx = 0;
								gameEngine.m_bDrawAni = true;
							}
							if (gameEngine.gameView.tributeState == 7) {
								gameEngine.m_nAniType = 2;
								gameEngine.m_nAniIdx = 0;
								gameEngine.m_bDrawAni = true;
							}
							if (((gameEngine.gameView.tributeState == 11) || (gameEngine.gameView.tributeState == 12))
									&& (!gameEngine.gameView.getPlayerBySeat(i1).Pass)) {
								gameEngine.m_nAniType = 1;
								gameEngine.m_nAniIdx = 0;
								gameEngine.m_bDrawAni = true;
							}
						} catch (Exception e) {
							// An exception from the view skips only the rest of this message.
							e.printStackTrace();
							continue;
						}
					} else if (msg[0] == '\n') {
						if (gameEngine.gameView == null) {
							continue;
						}
						try {
							// Sound 2 plays when SPlayer.CurrScore is above zero after the
							// refresh; otherwise sound 3 plays.
							if (gameEngine.soundOn) {
								gameEngine.gameView.GetGameStatus();
								if (gameEngine.gameView.SPlayer.CurrScore > 0) {
									MelsaliaApplication.getInstance().soundPool.play(2);
								} else {
									MelsaliaApplication.getInstance().soundPool.play(3);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					} else if (msg[0] == '\005') {
						// msg[1] is 1-based. Values 1 to 3 map to chatIds index 0 to 2, and others
						// are ignored. chatTimers is set to 5 only when the stored value is 1 to 4.
						int i1 = msg[1] - 1;
						TLog.v("123", "shuohua" + Integer.toString(i1) + " " + Integer.toString(msg[2]));
						if ((i1 >= 0) && (i1 <= 2)) {
							gameEngine.chatIds[i1] = msg[2];
							if ((gameEngine.chatIds[i1] > 0) && (gameEngine.chatIds[i1] <= 4)) {
								gameEngine.chatTimers[i1] = 5;
							}
						}
					} else if (msg[0] == '\007') {
						// Clears the pending sit and marks the table ready. Without a game view,
						// message 2 is posted instead of clearing redealing.
						gameEngine.sitRequested = false;
						gameEngine.tableReady = true;
						if (gameEngine.gameView != null) {
							gameEngine.gameView.redealing = false;
						} else {
							gameEngine.myHandler.sendEmptyMessage(2);
						}
					} else if (msg[0] == '\t') {
						TLog.v("123", "msgbuf[0]=9");
						// Names are fetched for seats 0 to 2 only.
						gameEngine.player0.Name = gameEngine.getplayername(0);

						gameEngine.player1.Name = gameEngine.getplayername(1);

						gameEngine.player2.Name = gameEngine.getplayername(2);
						TLog.v("123", "msgbuf[0]=9 ok");
					} else if (msg[0] == '\f') {
						// Unlike the '\007' branch, this always posts message 2 and leaves
						// sitRequested unchanged.
						gameEngine.tableReady = true;
						TLog.v("123", "msgbuf[0]==12 start");
						gameEngine.myHandler.sendEmptyMessage(2);
						TLog.v("123", "msgbuf[0]==12 ok");
					} else if (msg[0] == 'p') {
						// Success requires msg[1] == 0 and msg[3] == 1. tableRequested is cleared
						// either way.
						if ((msg[1] == 0) && (msg[3] == 1)) {
							TLog.v("123", "获取房间桌子成功。");
							gameEngine.atTable = true;
							gameEngine.inRoom = true;
						}

						gameEngine.tableRequested = false;

					} else if (msg[0] == 'u') {
						// 'u', 'g' and '\007' all clear sitRequested, so a pending sit is resolved
						// by success or by either refusal.
						gameEngine.sitRequested = false;
						gameEngine.errorMsg = "你的游戏币不足！";
						Message message = Message.obtain();
						message.what=103;
						message.obj=gameEngine.errorMsg;
						gameEngine.myHandler.sendMessage(message);

					} else if (msg[0] == 'g') {
						gameEngine.sitRequested = false;
						// Only msg[1] == 1 also posts message 4. Codes 2 to 5 only choose text,
						// and any other value gives a generic failure text.
						if (msg[1] == 1) {
							gameEngine.errorMsg = "由于你长时间没有开始，服务器请你离开本桌游戏";
							gameEngine.myHandler.sendEmptyMessage(4);
						} else if (msg[1] == 2) {
							gameEngine.errorMsg = "由于你的数据不符合设置,有玩家不想与你一起游戏,请选择其他桌就座";

						} else if (msg[1] == 3) {

							gameEngine.errorMsg = "该游戏桌现在有你不想与其游戏的玩家,如果你想与他们一起游戏,请改变你的设置";
						} else if (msg[1] == 4) {

							gameEngine.errorMsg = "有玩家请你离开，成为超级玩家将不受此限制";
						} else if (msg[1] == 5) {

							gameEngine.errorMsg = "你已经在游戏中";
						} else {

							gameEngine.errorMsg = "坐下游戏失败";
						}

						// As in the 'w' branch, the dialog text is the result of getmessage.
						gameEngine.errorMsg = gameEngine.getmessage();
						Message message = Message.obtain();
						message.what=103;
						message.obj=gameEngine.errorMsg;
						gameEngine.myHandler.sendMessage(message);

					} else if (msg[0] == 'd') {
						// 'd' shows the text from getmessage directly, with no text chosen first.
						gameEngine.errorMsg = gameEngine.getmessage();
						Message message = Message.obtain();
						message.what=103;
						message.obj=gameEngine.errorMsg;
						gameEngine.myHandler.sendMessage(message);

					} else if (msg[0] == '\004') {
						int i1 = msg[2];
					} else if (msg[0] == '\001') {
						TLog.e("sound_test", "msgbuf[o]==1 了哈");
						// '\001' and '\003' both play sound 1, and only when soundOn is set.
						if (gameEngine.soundOn) {
							MelsaliaApplication.getInstance().soundPool.play(1);
						}

					} else if (msg[0] == '\003') {
						TLog.e("sound_test", "msgbuf[3]==1 了哈");
						if (gameEngine.soundOn) {
							MelsaliaApplication.getInstance().soundPool.play(1);
						}
					} else if (msg[0] == '\013') {
						gameEngine.errorMsg = "有玩家逃跑，请重新开始游戏。";
						Message message = Message.obtain();
						message.what=103;
						message.obj=gameEngine.errorMsg;
						gameEngine.myHandler.sendMessage(message);
					} else if (msg[0] == '\r') {
						// Animation type 4 starts only when both msg[4] and msg[6] equal 1.
						if ((msg[4] == 1) && (msg[6] == 1)) {
							gameEngine.m_nAniType = 4;
							gameEngine.m_nAniIdx = 0;
							gameEngine.m_bDrawAni = true;
						}
					}
				}
			}
			TLog.v("1", "recvmsg end");
		}
		// The disconnect error is shown only when notifyOnDisconnect and leftTable are both set.
		// leftTable is set by an 'f' message.
		if ((gameEngine.notifyOnDisconnect) && (gameEngine.leftTable)) {
			// The error goes out as message 103, and message 1 follows it.
			gameEngine.errorMsg = "与游戏服务器连接断开。";
			Message message = Message.obtain();
			message.what=103;
			message.obj=gameEngine.errorMsg;
			gameEngine.myHandler.sendMessage(message);
			gameEngine.myHandler.sendEmptyMessage(1);
		}
		// Runs on every exit from the loop, whether or not the error was shown; the engine timer
		// is cancelled before closegu.
		gameEngine.timer.cancel();
		gameEngine.closegu();
	}
}
