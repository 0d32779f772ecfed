/*
 * Draws the main menu: background, logo, two buttons and a version label, with the images centered
 * on screen. Bitmaps are loaded in the constructor and recycled on detach. A MenuViewDrawThread
 * renders while the surface exists and is joined in surfaceDestroyed. Pressing the first button
 * either opens a resume-or-restart dialog or sends message 6; the second sends message 4. Both
 * play a sound when it is enabled. While overlayShown is set, only black is drawn, and the next
 * press just clears the flag.
 */
package com.melsalia.pig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsalia.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class MenuView extends SurfaceView implements SurfaceHolder.Callback {
	public int ndensity;
	public MenuView(Context context, GameEngine gameEngine) {
		super(context);
		this.gameEngine = gameEngine;
		getHolder().addCallback(this);
		this.context = context;
		initBitmap();
	}
	private MenuViewDrawThread renderThread;

	/**
	 * Decodes unscaled only at exactly 1280x720; every other size goes through Utils.decode1280x.
	 */
	public Bitmap From1280(Resources res, int id) {
		if ( MelsaliaApplication.getInstance().screenWidth == 1280 
				&& MelsaliaApplication.getInstance().screenHeight == 720) {
			return Utils.decodeUnscaled(res, id);
		}else{
			return Utils.decode1280x(res, id);
		}
	}

	public void destroyBitmap() {
		buttons.destroy();
		Utils.recycle(background);
		Utils.recycle(foreground);
	}
	public void initBitmap() {

		buttons = new BitButtonArray();
		buttons.NewButton1280(getResources(), R.drawable.new_online_game1, "");
		buttons.NewButton1280(getResources(), R.drawable.single_game1, "");

		background = From1280(getResources(), R.drawable.main_bg_new);
		foreground = From1280(getResources(), R.drawable.logo);
		nLeft = (gameEngine.screenWidth - background.getWidth()) / 2;
		nTop = (gameEngine.screenHeight - background.getHeight()) / 2;

		int x, y;
		// Centre button 0 horizontally in the background, at design row 270.
		x = (background.getWidth() - buttons.GetButton(0).GetWidth()) / 2;
		y = Utils.changePix_Y(270);

		buttons.SetButtonPos(0, x, y);
		// Button 1 sits in the same column as button 0, below it by button 0's height plus 20
		// design rows.
		buttons.SetButtonPos(1, x, y + buttons.GetButton(0).GetHeight() + Utils.changePix_Y(20));
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.e("123", "menu onDetachedFromWindow");
		destroyBitmap();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.BLACK);
		// The overlay check comes after the black fill, so the screen is blanked rather than left
		// with its old contents.
		if (overlayShown) {
			return;
		}
		canvas.drawBitmap(background, nLeft, nTop, null);
		canvas.drawBitmap(foreground, nLeft, nTop, null);
		buttons.Draw(canvas);
		
		Paint p = new Paint();
		p.setColor(Color.GRAY);
		p.setTextSize(Utils.changePix_Y(22));
		p.setAntiAlias(true);
		canvas.drawText("version:1.3", Utils.changePix_X(680), Utils.changePix_Y(470), p);
	}

	GameEngine gameEngine;
	Context context;

	public int nLeft = 0;
	public int nTop = 0;
	Bitmap background;
	Bitmap foreground;
	BitButtonArray buttons;

	
	boolean overlayShown = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press while the overlay is shown only hides it; no button is tested.
			if(overlayShown)
			{
				overlayShown=false;
				return super.onTouchEvent(event);
			}
			int result;
			result = buttons.OnClick((int) event.getX(), (int) event.getY());
			// Result 0, the first button added, also records an analytics event before the flags
			// are reset.
			if (result == 0) {
				//umeng 
				MobclickAgent.onEvent(gameEngine.context, " single");
				
				// Result 0 resets loggedIn and continueSaved before starting. If haverec() returns 1
				// the user chooses between resuming and restarting; otherwise message 6 is sent with
				// show3DAvatars cleared.
				gameEngine.loggedIn=false;
				gameEngine.continueSaved=false;
				if (gameEngine.soundOn) 
				{
					MelsaliaApplication.getInstance().soundPool.play(4);
				}
				// The dialog's negative choice goes to MenuExitClickListener and its positive
				// choice to MenuStartClickListener, both given this view.
				if (gameEngine.haverec() == 1){
                      new AlertDialog.Builder(gameEngine.context).setIcon(R.drawable.game_icon).setTitle("拱豬大戰").
                      setMessage("是否繼續之前的遊戲進度？").setNegativeButton("重新開始", new MenuExitClickListener(this)).
                      setPositiveButton("繼續遊戲", new MenuStartClickListener(this)).show();
				}else{
					gameEngine.show3DAvatars=false;
					gameEngine.myHandler.sendEmptyMessage(6);
				}
			} else if (result == 2) {
				gameEngine.startNetGame();
			} else if (result == 1) {
				if (gameEngine.soundOn) {
					MelsaliaApplication.getInstance().soundPool.play(4);
				}
				gameEngine.myHandler.sendEmptyMessage(4);
			} else if (result == 3) {
				System.exit(0);
			}
		}
		return super.onTouchEvent(event);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new MenuViewDrawThread(this, getHolder(), this);
		renderThread.setFlag(true);
		renderThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the flag, then joins, retrying on interrupt, so the thread has finished drawing
		// before the surface goes away.
		renderThread.setFlag(false);
		boolean retry = true;
		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

}
