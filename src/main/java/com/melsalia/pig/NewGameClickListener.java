/*
 * Starts another round from a dialog: resets gameStep, reinitialises the view, passes the package
 * name to the engine's newgame, then copies the engine's scores into the four players and posts
 * message 22.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

/**
 * 再来一局点击监听
 * 
 */
final class NewGameClickListener
  implements DialogInterface.OnClickListener
{
  final GameView gameView;

  NewGameClickListener(GameView view)
  {
    this.gameView = view;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gameView.gameStep = 0;
    this.gameView.NewGame();
    char[] packageName = this.gameView.engine.context.getPackageName().toCharArray();
    this.gameView.engine.newgame(packageName);
    // Scores come in pairs per player in S, E, W, N order, with CurrScore at the even index and
    // Score at the odd one; slots 8 and 9 are not read.
    int[] scores = new int[10];
    this.gameView.engine.getgamepalyerscore(scores);
    this.gameView.SPlayer.CurrScore = scores[0];
    this.gameView.SPlayer.Score = scores[1];
    this.gameView.EPlayer.CurrScore = scores[2];
    this.gameView.EPlayer.Score = scores[3];
    this.gameView.WPlayer.CurrScore = scores[4];
    this.gameView.WPlayer.Score = scores[5];
    this.gameView.NPlayer.CurrScore = scores[6];
    this.gameView.NPlayer.Score = scores[7];
    this.gameView.GetGameStatus();
    this.gameView.scoreMessageSent = true;
    this.gameView.engine.myHandler.sendEmptyMessage(22);
  }
}
