/*
 * Any button click on the dialog calls the engine's QuickReg directly, on the thread that delivers
 * dialog clicks.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 快速注册游戏按钮监听
 * 
 */
final class QuickRegClickListener
  implements DialogInterface.OnClickListener
{
  final GameEngine gameEngine;

  QuickRegClickListener(GameEngine engine)
  {
    this.gameEngine = engine;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gameEngine.QuickReg();
  }
}
