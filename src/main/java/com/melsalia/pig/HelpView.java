/*
 * Shows a help screen: a centered background, a back button, and a tall help image that the user
 * drags up and down inside a fixed window. Bitmaps are loaded in the constructor and recycled when
 * the view leaves its window. While the surface exists, a HelpViewDrawThread renders and a Timer
 * runs HelpViewTimerTask every 100 ms. Both start in surfaceCreated and stop in surfaceDestroyed.
 * Positions are in an 800x480 design space and are scaled to the screen by the changePix helpers.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsalia.utils.Utils;

import java.util.Timer;

@SuppressLint("DrawAllocation")
public class HelpView extends SurfaceView implements SurfaceHolder.Callback {
	public int ndensity;
	Bitmap background;
	BitButtonArray buttons;
	public int nLeft=0;
	public int nTop=0;
	GameEngine gameEngine;
	int unusedCounter=0;
	int animFrame=0;
	int blinkFrame=0;
	int animCounter=0;
	int blinkCounter=0;
	public HelpView(Context context,GameEngine gameEngine) {
		super(context);
		this.gameEngine = gameEngine;
		getHolder().addCallback(this);
		this.context=context;
		initBitmap();
	}

	private HelpViewDrawThread renderThread;
	/**
	 * Decodes a drawable unscaled only when the screen is exactly 1280x720; every other size goes
	 * through Utils.decode1280x.
	 */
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
	 * animFrame cycles 0,1,2,3,0 and blinkFrame alternates 0,1.
	 */
	public void OnTimer() 
	{
		animCounter++;
		if(animCounter>3) animCounter=0;
		blinkCounter++;
		if(blinkCounter>1) blinkCounter=0;

		animFrame=animCounter;
		blinkFrame=blinkCounter;
	}
	/**
	 * Maps a design x in 0..800 to screen pixels, truncating; on a 1280-wide screen, 710 becomes
	 * 1280*710/800 = 1136.
	 */
	public int changePix_X(int x) {
		return (MelsaliaApplication.getInstance().screenWidth * x) / 800;
	}

	public int changePix_X(int x,int width)
	{
		return (width*x)/800;
	}

	public int changePix_Y(int y)
	{
		return (MelsaliaApplication.getInstance().screenHeight*y)/480;
	}

	public int changePix_Y(int y,int height)
	{
		return (height*y)/480;
	}
	public void destroyBitmap()
	{
		buttons.destroy();
		Utils.recycle(background);
		Utils.recycle(scrollImage);
	}

	Context context;
	/**
	 * Does the reverse of changePix_Y, turning screen pixels into design rows; on a 720-high
	 * screen, 30 pixels give 20.
	 */
	public int get800y(int y)
	{
		return (int)(480.0f/MelsaliaApplication.getInstance().screenHeight*y);
	}
	Bitmap scrollImage;
	public void initBitmap()
	{
		
		buttons= new BitButtonArray();
		buttons.NewButton1280(getResources(),R.drawable.back1, "");
		background=From1280(getResources(),R.drawable.help1);
    	scrollImage=From1280(getResources(),R.drawable.help2);
		// Centers the background; the offsets go negative if the bitmap is larger than the screen.
		nLeft=(gameEngine.screenWidth-background.getWidth())/2;
		nTop=(gameEngine.screenHeight-background.getHeight())/2;
		int nExitX=710;
		int nExitY=0;
		buttons.SetButtonPos(0, changePix_X(nExitX), changePix_Y(nExitY));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		Log.e("123",	"help onDetachedFromWindow");
		destroyBitmap();
		super.onDetachedFromWindow();
	}

	/**
	 * scrollBase is the design row where the visible window starts on screen; scrollY is the
	 * design row of the help image shown at the window's top.
	 */
	int scrollBase=55;
	int unusedOffset=0;
	int scrollY=0;
	int lastTouchY=0;
	@Override
	public void onDraw(Canvas canvas)
	{
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(background, nLeft, nTop, null);
		
		Rect rc1=new Rect();
		Rect rc2=new Rect();
		rc1.left=0;
		// Copies a 435-design-row band of the help image, starting at scrollY, to design x 10 and
		// row scrollBase.
		rc1.right=changePix_X(scrollImage.getWidth());
		rc1.top=changePix_Y(scrollY);
		rc1.bottom=rc1.top+changePix_Y(435);
		
		
		rc2.left=changePix_X(10);
		rc2.right=rc2.left+changePix_X(scrollImage.getWidth());
		rc2.top=changePix_Y(scrollBase);
		rc2.bottom=rc2.top+changePix_Y(435);
		canvas.drawBitmap(scrollImage, rc1, rc2, null);
		buttons.Draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			int result;
			result=buttons.OnClick((int)event.getX(), (int)event.getY());
			// Only one button is added, so 0 is the back button: it plays sound 4 when sound is on
			// and sends message 1.
			if(result==0)
			{
				if(gameEngine.soundOn)
				{
					MelsaliaApplication.getInstance().soundPool.play(4);
				}	
				gameEngine.myHandler.sendEmptyMessage(1);
			}
			lastTouchY=(int)event.getY();
			return true;
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE) 
		{
			// Dragging up 30 pixels on a 720-high screen gives 20 rows, so scrollY grows by 20 and
			// lastTouchY drops by changePix_Y(20)=30. Subtracting the converted rows keeps the
			// truncated remainder, so slow drags still add up.
			int rows=get800y(lastTouchY-(int)event.getY());
			scrollY+=rows;
			lastTouchY-=changePix_Y(rows);
			if(scrollY<0) scrollY=0;
			// Caps scrollY at the image height in design rows minus the 435-row window, plus 15
			// rows of slack.
			if(scrollY>get800y(scrollImage.getHeight())-435+15) scrollY=get800y(scrollImage.getHeight())-435+15;
		}
		return super.onTouchEvent(event);
	}	
	
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	renderThread = new HelpViewDrawThread(this, getHolder(), this);
		renderThread.setFlag(true);
		renderThread.start();
		// A new Timer is needed on each creation, since a cancelled java.util.Timer cannot
		// schedule again.
		timer = new Timer();
		timer.schedule(new HelpViewTimerTask(this),	0, 100); 
    }
	
    public void surfaceDestroyed(SurfaceHolder holder) {
    	timer.cancel();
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
	Timer                       timer;       
}
