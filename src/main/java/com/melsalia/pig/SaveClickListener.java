/*
 * Confirms leaving. When the engine is logged in, it sends a packet whose first character is 'f'
 * and posts message 4. Otherwise it saves the game locally and posts message 1.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 确定按钮点击监听：在线时通知服务器，否则保存游戏
 * 
 */
final class SaveClickListener
  implements DialogInterface.OnClickListener
{
  final GameView gameView;

  SaveClickListener(GameView view)
  {
    this.gameView = view;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    if (this.gameView.engine.loggedIn)
    {
      // Online, an all-NUL 129-char buffer with 'f' at index 0 is sent, and leavingTable is set
      // before posting 4.
      char[] buffer = new char[this.gameView.engine.packetSize];
      // The exit check runs at the top of each pass, so sendmsg happens exactly once, after all
      // packetSize slots are cleared.
      for (int i = 0; ; i++)
      {
        if (i >= this.gameView.engine.packetSize)
        {
          buffer[0] = 'f';
          this.gameView.engine.sendmsg(buffer);
          this.gameView.engine.leavingTable = true;
          this.gameView.engine.myHandler.sendEmptyMessage(4);
          break;
        }
        buffer[i] = '\000';
      }
    }
    else
    {
      this.gameView.engine.save();
      this.gameView.engine.myHandler.sendEmptyMessage(1);
    }
  }
}
