/*
 * Rule-options screen on a SurfaceView. A RullDrawThread is started in surfaceCreated and joined
 * in surfaceDestroyed, and the view draws a centered background, tick marks and five buttons.
 * selected holds a master switch at index 0 plus three mutually exclusive choices at 1 to 3, which
 * can change only while the master is on. Confirm maps them to a rule number from 0 to 3 for the
 * engine and sends message 3. Bitmaps are freed when the view leaves the window.
 */
package com.melsalia.pig;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsalia.utils.TLog;
import com.melsalia.utils.Utils;

public class RullView extends SurfaceView implements SurfaceHolder.Callback {
	public int ndensity;
	public int nLeft = 0;
	public int nTop = 0;
	Bitmap backgroundBitmap;
	Bitmap buttonBitmap;

	private RullDrawThread drawThread;
	GameEngine game;
	Context context;
	BitButtonArray buttons;

	boolean[] selected;

	public RullView(Context context, GameEngine game) {
		super(context);
		this.game = game;
		getHolder().addCallback(this);
		this.context = context;
		selected = new boolean[4];
		initBitmap();
		// Default state: master on with choice 1, which yields rule 1 if confirmed without
		// changes.
		selected[0] = true;
		selected[1] = true;
		selected[2] = false;
		selected[3] = false;
	}
	/**
	 * Decodes unscaled only when the stored screen is exactly 1280x720 and otherwise uses
	 * Utils.decode1280x; SplashActivity stores that size in MelsaliaApplication.
	 */
	public Bitmap From1280(Resources res, int src_id) {
        if (MelsaliaApplication.getInstance().screenWidth == 1280 && MelsaliaApplication.getInstance().screenHeight == 720) {
            return Utils.decodeUnscaled(res, src_id);
        } else {
            return Utils.decode1280x(res, src_id);
        }
    }
	public void destroyBitmap() {
		buttons.destroy();
		Utils.recycle(backgroundBitmap);
		Utils.recycle(buttonBitmap);
	}

	public void initBitmap() {
		backgroundBitmap = From1280(getResources(),
				R.drawable.rules_bg);
		buttonBitmap = From1280(getResources(),
				R.drawable.rule_tick);
		// Centers the background; for example, an 800-wide screen and a 700-wide image give nLeft
		// 50, and a larger image gives a negative offset.
		nLeft = (game.screenWidth - backgroundBitmap
				.getWidth()) / 2;
		nTop = (game.screenHeight - backgroundBitmap
				.getHeight()) / 2;
		// Buttons are indexed in creation order: 0 to 3 are the option boxes and 4 is confirm,
		// matching the k values in onTouchEvent.
		buttons = new BitButtonArray();
		buttons.NewButton800(getResources(),
				R.drawable.rule_option, "");
		buttons.NewButton800(getResources(),
				R.drawable.rule_option, "");
		buttons.NewButton800(getResources(),
				R.drawable.rule_option, "");
		buttons.NewButton800(getResources(),
				R.drawable.rule_option, "");
		buttons.NewButton1280(getResources()
				, R.drawable.rules_confirm, "");

		// Positions are reference coordinates converted by Utils.changePix_X and changePix_Y, then
		// offset by the background's origin.
		buttons.SetButtonPos(0, nLeft + Utils.changePix_X(260),
				nTop + Utils.changePix_Y(202));
		buttons.SetButtonPos(1, nLeft + Utils.changePix_X(578),
				nTop + Utils.changePix_Y(145));
		buttons.SetButtonPos(2, nLeft + Utils.changePix_X(578),
				nTop + Utils.changePix_Y(200));
		buttons.SetButtonPos(3, nLeft + Utils.changePix_X(578),
				nTop + Utils.changePix_Y(260));
		buttons.SetButtonPos(4, nLeft + Utils.changePix_X(340),
				nTop + Utils.changePix_Y(400));
	}

	@Override
	protected void onDetachedFromWindow() {
		TLog.e("GameView", "onDetachedFromWindow");
		// Releases the button images and both bitmaps when the view is detached.
		destroyBitmap();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null)
			return;
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(backgroundBitmap, nLeft,
				nTop, null);
		// Each tick is drawn slightly offset from its option button; for example, option 1 sits at
		// 578,145 and its tick at 588,150 in reference units.
		if (selected[0]) {
			canvas.drawBitmap(buttonBitmap, nLeft
					+ Utils.changePix_X(285), nTop
					+ Utils.changePix_Y(209), null);
		}
		if (selected[1]) {
			canvas.drawBitmap(buttonBitmap, nLeft
					+ Utils.changePix_X(588), nTop
					+ Utils.changePix_Y(150), null);
		}
		if (selected[2]) {
			canvas.drawBitmap(buttonBitmap, nLeft
					+ Utils.changePix_X(588), nTop
					+ Utils.changePix_Y(210), null);
		}
		if (selected[3]) {
			canvas.drawBitmap(buttonBitmap, nLeft
					+ Utils.changePix_X(588), nTop
					+ Utils.changePix_Y(270), null);
		}

		// Buttons are drawn last, over the background and ticks.
		buttons.Draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Only ACTION_DOWN is handled; OnClick gives the index of the hit button, and any value
		// outside 0 to 4 changes nothing.
		case MotionEvent.ACTION_DOWN: {
			int k = buttons.OnClick((int) event.getX(),
					(int) event.getY());
			// Toggling the master copies its new state to choice 1 and clears 2 and 3, so
			// switching on always restarts at choice 1 and switching off clears all three.
			if (k == 0) {
				selected[0] = !selected[0];
				selected[1] = selected[0];
				selected[2] = false;
				selected[3] = false;
			} else if (k == 1 || k == 2 || k == 3) {
				// Choices act as radio buttons only while the master is on; tapping an already set
				// choice changes nothing, so one choice stays set.
				if (selected[0]) {
					if (k == 1 && selected[1] == false) {
						selected[1] = true;
						selected[2] = false;
						selected[3] = false;
					} else if (k == 2 && selected[2] == false) {
						selected[2] = true;
						selected[1] = false;
						selected[3] = false;
					}
					if (k == 3 && selected[3] == false) {
						selected[3] = true;
						selected[2] = false;
						selected[1] = false;
					}
				}
			} else if (k == 4) {
				// The rule is 0 when the master is off, otherwise 1 or 2 for the set choice, and
				// the final else gives 3 whenever 1 and 2 are both clear. Message 3 then goes
				// through the engine's handler.
				if (selected[0] == false) {
					game.setgamerull(0);
				} else if (selected[1]) {
					game.setgamerull(1);
				} else if (selected[2]) {
					game.setgamerull(2);
				} else {
					game.setgamerull(3);
				}
				game.myHandler.sendEmptyMessage(3);
			}
		}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made for each surface because a finished Thread cannot be restarted.
		drawThread = new RullDrawThread(this, getHolder(), this);
		drawThread.setFlag(true);
		drawThread.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the run flag, then keeps joining, retrying after interrupts, until the thread has
		// ended before the surface goes away.
		drawThread.setFlag(false);
		boolean retry = true;
		while (retry) {
			try {
				drawThread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}
	}
}
