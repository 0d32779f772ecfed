/*
 * A bitmap button that draws itself at its position and hit-tests touch points against the bounds
 * of its normal bitmap. OnClick sets a pressed flag, Draw uses it to choose the down image, and
 * OnMouseUp clears it. Callers must assign bitButton before any draw, hit test or size query,
 * because those read it directly.
 */
package com.melsalia.pig;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitButton {
    public int m_nHaveSound;	
	public boolean Visibled;
	public Bitmap bitButton;
	String caption;
	boolean showGray = false;
	int posX = 0;
	int posY = 0;

	public boolean Enabled = true;
	public String Hint;
	public boolean ShowHint;
	public boolean Transparent;
	public Bitmap bitButtonDown = null;
	boolean pressed = false;
	public Bitmap bitButtonGray = null;
	public BitButton() {
		Visibled = true;
	}
	public BitButton(Resources res, int iResID) {
		Visibled = true;	
		
	}
	/**
	 * An enabled button shows the down bitmap only while pressed and only if one is set; a
	 * disabled button shows the gray bitmap only when showGray is true, and otherwise draws
	 * nothing.
	 */
	public void Draw(Canvas canvas) {
		if (Visibled && Enabled) {
			Bitmap b = bitButton;
			if (pressed && bitButtonDown != null) {
				b = bitButtonDown;
			}
			canvas.drawBitmap(b, posX, posY, null);
		} else if (Visibled && !Enabled && bitButtonGray != null && showGray) {
			canvas.drawBitmap(bitButtonGray, posX, posY, null);
		}
	}
	
	public int GetHeight() {
		return bitButton.getHeight();
	}
	
	public int GetWidth() {
		return bitButton.getWidth();
	}
	
	public boolean OnClick(int x, int y) {
		if (!Visibled || !Enabled) return false;
		// Both edges count as inside, so a 100x40 button at (10,20) accepts x from 10 to 110 and y
		// from 20 to 60.
		if (x >= posX && y >= posY && x <= posX + bitButton.getWidth() && y <= posY + bitButton.getHeight()) {
			pressed = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only for a button that was pressed, wherever the release happens, and clears
	 * the flag.
	 */
	public boolean OnMouseUp(int x, int y) {
		if (pressed) {
			pressed = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike OnClick, this ignores visibility and enabled state and leaves pressed unchanged.
	 */
	public boolean OnMove(int x, int y) {
		if (x >= posX && y >= posY && x <= posX + bitButton.getWidth() && y <= posY + bitButton.getHeight()) {
			return true;
		}
		return false;
	}
	
	public void SetCaption(String caption) {
		this.caption = caption;
	}
	
	public void SetEnabled(boolean b) {
		// 不修改任何状态
	}
	
	public void SetPos(int x, int y) {
		posX = x;
		posY = y;
	}
	
	/**
	 * Recycles each bitmap that is present and nulls its field, so a second call skips all three.
	 */
	public void destroy() {
		if (bitButton != null) {
			bitButton.recycle();
			bitButton = null;
		}
		if (bitButtonDown != null) {
			bitButtonDown.recycle();
			bitButtonDown = null;
		}
		if (bitButtonGray != null) {
			bitButtonGray.recycle();
			bitButtonGray = null;
		}
		
	}
}
