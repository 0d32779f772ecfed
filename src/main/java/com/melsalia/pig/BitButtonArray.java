/*
 * A fixed-capacity list of BitButtons that decodes each button's bitmap from a drawable resource,
 * draws the buttons in the order they were added and routes touch events to them. Each event
 * method returns the index of the first button that handles the point, or -1 if none does, so an
 * earlier button wins where bounds overlap.
 */
package com.melsalia.pig;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.melsalia.utils.Utils;

public class BitButtonArray {
	static final public int MAX_BUTTON_NUM = 50;
	/**
	 * Only slots below buttonCount are filled and used by the loops.
	 */
	BitButton[] buttons = new BitButton[MAX_BUTTON_NUM]; 
	private int buttonCount = 0;
	
	public void Draw(Canvas canvas) {
		for (int i = 0; i < buttonCount; i ++) {
			buttons[i].Draw(canvas);
		}
	}
	
	/**
	 * An out-of-range index falls back to slot 0, which is null if no button has been added yet.
	 */
	public BitButton GetButton(int idx) {
		if (idx >= 0 && idx < buttonCount) {
			return buttons[idx];
		} else {
			return buttons[0];
		}
	}
	public void NewButton(Resources res, int iResID, String captionID) {
		// At most MAX_BUTTON_NUM - 1 buttons, that is 49, are accepted; later calls are ignored
		// without notice.
		if (buttonCount < MAX_BUTTON_NUM - 1) {
			buttons[buttonCount] = new BitButton();
			// 按屏幕密度原样解码，不做缩放
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTargetDensity = res.getDisplayMetrics().densityDpi;
			// Equal source and target densities make the scale ratio 1.
			options.inDensity = options.inTargetDensity;
			buttons[buttonCount].bitButton = BitmapFactory.decodeResource(res, iResID, options);		
			buttonCount ++;
		}
	}
	public void NewButton1280(Resources resources, int id, String captionID) {
		if (buttonCount < MAX_BUTTON_NUM - 1) {
			buttons[buttonCount] = new BitButton();
			// The unscaled decode is used only on an exact 1280x720 screen; every other size goes
			// through decode1280x.
			buttons[buttonCount].bitButton = MelsaliaApplication.getInstance().screenWidth == 1280 && MelsaliaApplication.getInstance().screenHeight == 720 ? Utils.decodeUnscaled(resources, id) : Utils.decode1280x(resources, id);
			buttonCount ++;
		}		
	}
	public void NewButton800(Resources resources, int id, String captionID) {
		if (buttonCount < MAX_BUTTON_NUM - 1) {
			buttons[buttonCount] = new BitButton();
			buttons[buttonCount].bitButton = Utils.decode800(resources, id);
			buttonCount ++;
		}		
	}
	public int OnClick(int x, int y) {
		for (int i = 0; i < buttonCount; i ++) {
			if (buttons[i].OnClick(x, y)) {
				return i;
			}
		}
		return -1;
	}
	public int OnMouseUp(int x, int y) {
		for (int i = 0; i < buttonCount; i ++) {
			if (buttons[i].OnMouseUp(x, y)) {
				return i;
			}
		}
		return -1;
	}	
	public int OnMove(int x, int y) {
		for (int i = 0; i < buttonCount; i ++) {
			if (buttons[i].OnMove(x, y)) {
				return i;
			}
		}
		return -1;
	}
	
	public void SetButtonPos(int idx, int x, int y) {
		// Indexes the array directly, with no check against buttonCount.
		buttons[idx].SetPos(x, y);
	}
	
	/**
	 * Releases the bitmaps but keeps the buttons and buttonCount as they are.
	 */
	public void destroy() {
		for (int i = 0; i < buttonCount; i ++) {
			if (buttons[i] != null) buttons[i].destroy();
		}
	}
}
