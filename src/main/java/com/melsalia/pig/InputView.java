/*
 * Lets the player choose avatars before a game. The constructor picks four different avatar
 * indices into the engine's nIdx array, loads the matching bitmaps and the room background, and
 * then clears notReady so that drawing and touch handling begin. A render thread runs while the
 * surface exists, and a button release also redraws at once through myDraw. Two buttons step seat
 * 0's avatar through twelve choices with wrap-around; the other two send messages 2 and 1 to the
 * engine's handler. Coordinates are in an 800x480 design space, scaled from the engine's screen
 * size.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsalia.utils.TLog;
import com.melsalia.utils.Utils;

import java.util.Random;

public class InputView extends SurfaceView implements SurfaceHolder.Callback {
	
	Bitmap[] roles;   
	Bitmap background;      
	BitButtonArray buttons;
	public int nLeft=0;
	public int nTop=0;
	
	public InputView(Context context,GameEngine gameEngine) {
		super(context);
		this.gameEngine = gameEngine;
		getHolder().addCallback(this);
		
		Random random=new Random();
		// For each seat, draws up to 1000 times until the index differs from every earlier seat;
		// after 1000 tries, the last draw is kept even if it repeats.
		for (int i=0;i<4;i++)
		{
			int k=0;
			while(true)
			{
				k++;
				gameEngine.nIdx[i]=random.nextInt(12);
				boolean b=false;
				for (int j=0;j<i;j++)
				{
					if(gameEngine.nIdx[i]==gameEngine.nIdx[j])
					{
						b=true;
						break;
					}
				}
				if (b==false || k >= 1000)
				{
					break;
				}
			}//while(true)
		}
		
		Log.e("123", "init1");
		initBitmap();		// 初始化资源
		Log.e("123", "init2");
		// Set only after initBitmap, so onDraw and onTouchEvent do nothing until the bitmaps
		// exist.
		notReady = false;  
		
		
	}
	
	int unusedIndex=0;
	
	private InputViewDrawThread renderThread;

	public Bitmap From1280(Resources res,int id)
    {
		if (MelsaliaApplication.getInstance().screenWidth == 1280 
				&& MelsaliaApplication.getInstance().screenHeight == 720) {
			return Utils.decodeUnscaled(res, id);
		}else{
			return Utils.decode1280x(res, id);
		}
    }
	
	/**
	 * Maps avatar numbers 1..12 to drawables; any other number falls back to player1_2, the same
	 * image as 11.
	 */
	public Bitmap InitRole(int index)
	{
		if(index==1)
			return From1280(getResources(),R.drawable.player0_1);
		else if(index==2)
			return From1280(getResources(),R.drawable.player1_1);
		else if(index==3)
			return From1280(getResources(),R.drawable.player2_1);
		else if(index==4)
			return From1280(getResources(),R.drawable.player3_1);
		else if(index==5)
			return From1280(getResources(),R.drawable.player4_1);
		else if(index==6)
			return From1280(getResources(),R.drawable.player5_1);
		else if(index==7)
			return From1280(getResources(),R.drawable.player6_1);
		else if(index==8)
			return From1280(getResources(),R.drawable.player7_1);
		else if(index==9)
			return From1280(getResources(),R.drawable.player8_1);
		else if(index==10)
			return From1280(getResources(),R.drawable.player0_2);
		else if(index==11)
			return From1280(getResources(),R.drawable.player1_2);
		else if(index==12)
			return From1280(getResources(),R.drawable.player2_2);
		else
			return From1280(getResources(),R.drawable.player1_2);
	}
	
	public int changePix_X(int x) {
		return (gameEngine.screenWidth * x) / 800;
	}

	public int changePix_X(int x,int width)
	{
		return (width*x)/800;
	}

	public int changePix_Y(int y)
	{
		return (gameEngine.screenHeight*y)/480;
	}
	
	public int changePix_Y(int y,int height)
	{
		return (height*y)/480;
	}
	
	public void destroyBitmap()
	{
		buttons.destroy();		
		Utils.recycle(background);
		for(int i = 0; i < roles.length; i++)
		{
			if(roles[i] != null)
			{
				roles[i].recycle();
			}
		}
	}
	
	public void initBitmap()
	{
		roles = new Bitmap[4];
		background=From1280(getResources(),R.drawable.room_bg);
		// nIdx holds 0..11 while InitRole expects 1..12, hence the +1.
		roles[0]=InitRole(gameEngine.nIdx[0]+1);
		roles[1]=InitRole(gameEngine.nIdx[1]+1);
		roles[2]=InitRole(gameEngine.nIdx[2]+1);
		roles[3]=InitRole(gameEngine.nIdx[3]+1);
		nLeft=(gameEngine.screenWidth-background.getWidth())/2;
		nTop=(gameEngine.screenHeight-background.getHeight())/2;
		
		buttons= new BitButtonArray();
		buttons.NewButton1280(getResources(),R.drawable.head_add_btn, "");
		buttons.NewButton1280(getResources(),R.drawable.head_add_btn1, "");
		buttons.NewButton1280(getResources(),R.drawable.head_minus_btn, "");
		buttons.NewButton1280(getResources(),R.drawable.return_btn, "");
		buttons.GetButton(0).bitButtonDown=From1280(getResources(),R.drawable.head_add_btn_click);
		// This button's pressed image is the same as its normal one.
		buttons.GetButton(1).bitButtonDown=From1280(getResources(),R.drawable.head_add_btn1);
		buttons.GetButton(2).bitButtonDown=From1280(getResources(),R.drawable.head_minus_btn_click);
		buttons.GetButton(3).bitButtonDown=From1280(getResources(),R.drawable.return_btn_click);
		buttons.SetButtonPos(0, changePix_X(573), changePix_Y(400));
		buttons.SetButtonPos(1, changePix_X(235), changePix_Y(320));
		buttons.SetButtonPos(2, changePix_X(455), changePix_Y(320));
		// Aligns the return button's right edge with the right edge of the design width.
		buttons.SetButtonPos(3, changePix_X(800) - buttons.GetButton(3).bitButton.getWidth(), 0);
	}
	
	@SuppressLint("WrongCall")
	public void myDraw()
	{
		// Draws at once on the calling thread. The finally block posts the canvas even if drawing
		// throws, but only when locking returned one.
		Canvas c = null;
		try {
			c = getHolder().lockCanvas(null);
			synchronized (getHolder()) {
				onDraw(c);
			}
		} finally {
			if (c != null) {
				getHolder().unlockCanvasAndPost(c);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		TLog.e("GameView", "onDetachedFromWindow");
		destroyBitmap();
		super.onDetachedFromWindow();

	}

	GameEngine gameEngine;
	@Override
	public void onDraw(Canvas canvas)
	{
		if (canvas == null) {
			return;
		}
		if(notReady == true)
		{
			return;
		}
		Log.e("123", "draw1");
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(background, nLeft, nTop, null);
		Log.e("123", "draw2");
		// Seat layout: roles[0] at bottom center, roles[1] right, roles[2] top, roles[3] left.
		canvas.drawBitmap(roles[1], changePix_X(535), changePix_Y(108), null);
		canvas.drawBitmap(roles[2], changePix_X(340), changePix_Y(30), null);
		canvas.drawBitmap(roles[3], changePix_X(150), changePix_Y(108), null);
		canvas.drawBitmap(roles[0], changePix_X(340), changePix_Y(250), null);
		buttons.Draw(canvas);
	}
	boolean notReady=true;
	private Runnable r = new InputViewInitTask(this);
	public boolean bneedredraw=true;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(notReady == true)
		{
			return false;
		}
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			int result;
			result=buttons.OnClick((int)event.getX(), (int)event.getY());
			// Returning true on a hit claims the gesture, so the following MOVE and UP events
			// reach this view.
			if(result>=0)
			{
				bneedredraw=true;
				return true;
			}
			
		}  else if(event.getAction()==MotionEvent.ACTION_MOVE) {
			buttons.OnMove((int)event.getX(), (int)event.getY());
		} else if(event.getAction()==MotionEvent.ACTION_UP) {
			bneedredraw=true;
			boolean haveClick=false;
			int result;
			// The release picks the action: releasing on button 1 with nIdx[0]=0 wraps the index
			// to 11 and loads avatar 12; button 2 wraps 11 back to 0.
			result=buttons.OnMouseUp((int)event.getX(), (int)event.getY());
			if(result>=0)
			{
				haveClick=true;
			}
			if(result==0)
			{                   
				gameEngine.myHandler.sendEmptyMessage(2);
			}
			else if(result==1)
			{
				gameEngine.nIdx[0]--;
				if(gameEngine.nIdx[0]<0)
					gameEngine.nIdx[0]=11;
				roles[0]=InitRole(gameEngine.nIdx[0]+1);
			}
			else if(result==2)
			{
				gameEngine.nIdx[0]++;
				if(gameEngine.nIdx[0]>11)
					gameEngine.nIdx[0]=0;
				roles[0]=InitRole(gameEngine.nIdx[0]+1);
			}
			else if(result==3)
			{
				gameEngine.myHandler.sendEmptyMessage(1);
			}
			// Redraws immediately only when the release landed on a button.
			if(haveClick)
				myDraw();
		}
		return super.onTouchEvent(event);
	}
	
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        bneedredraw=true;
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	renderThread = new InputViewDrawThread(this, getHolder(), this);
		renderThread.setFlag(true);
		renderThread.start();
    }
	
    public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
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
