/*
 * Toggle drawn from one bitmap whose left half is the checked image and whose right half is the
 * unchecked one. Callers place it with SetPos, draw it with Draw and pass touch points to OnClick,
 * which flips bchecked when the point lies inside the half-width area. A hidden or disabled box
 * draws nothing and ignores clicks.
 */
package com.melsalia.pig;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.melsalia.utils.Utils;

/**************************************************************************
 * 类说明：选择框
 ***************************************************************************/
public class checkbox {
	public Bitmap bitButton;
	public boolean bHaveGray = false;
	public boolean bchecked = true;
	int x = 0, y = 0;
	public boolean Enabled = true, Visibled = true;
	public int m_nHaveSound;
	public String Hint;
	public boolean ShowHint;
	public boolean Transparent;

	/**
	 * Input and target densities are set equal so the bitmap is decoded without density scaling.
	 */
	public checkbox(Resources res, int lid) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
		opts.inDensity = opts.inTargetDensity;
		bitButton = BitmapFactory.decodeResource(res, lid, opts);
	}

	/**
	 * This constructor leaves bitButton null, so checkbox800 or a direct assignment must set it
	 * before any drawing or hit test.
	 */
	public checkbox() {
	}

	public void checkbox800(Resources res, int lid) {
		bitButton = Utils.decode800(res, lid);
	}

	public void Draw(Canvas canvas) {
		if (!Visibled) {
			return;
		}
		if (!Enabled) {
			return;
		}
		canvas.save();
		// 图片左半为选中状态，右半为未选中状态
		canvas.clipRect(x, y, x + bitButton.getWidth() / 2, y
				+ bitButton.getHeight());
		if (bchecked) {
			canvas.drawBitmap(bitButton, x, y, null);
		} else {
			// The bitmap is shifted left by half its width so that its right half falls inside the
			// clip. For example, a width-80 bitmap at x=10 is drawn from -30, showing pixels 40 to
			// 79 at 10 to 49.
			canvas.drawBitmap(bitButton, x - bitButton.getWidth() / 2, y, null);
		}
		canvas.restore();
	}

	/**
	 * Returns the full bitmap width, which is twice the visible and clickable width.
	 */
	public int GetWidth() {
		return bitButton.getWidth();
	}

	public int GetHeight() {
		return bitButton.getHeight();
	}

	/**
	 * Pure hit test: unlike OnClick, it ignores Visibled and Enabled and changes nothing.
	 */
	public boolean OnMove(int mx, int my) {
		return ((mx >= x) && (my >= y) && (mx <= (x + bitButton.getWidth() / 2)) && (my <= (y + bitButton
				.getHeight())));
	}

	public void SetEnabled(boolean en) {
	}

	public void SetPos(int tx, int ty) {
		x = tx;
		y = ty;
	}

	public boolean OnClick(int mx, int my) {
		if (!Visibled) {
			return false;
		}
		if (!Enabled) {
			return false;
		}
		// Edges are inclusive, so with a width-80 bitmap at x=10, any mx from 10 to 50 hits.
		if ((mx >= x) && (my >= y) && (mx <= (x + bitButton.getWidth() / 2))
				&& (my <= (y + bitButton.getHeight()))) {
			bchecked = !bchecked;
			return true;
		} else {
			return false;
		}
	}

	public boolean OnMouseUp(int mx, int my) {
		return ((mx >= x) && (my >= y) && (mx <= (x + bitButton.getWidth() / 2)) && (my <= (y + bitButton
				.getHeight())));
	}
}
