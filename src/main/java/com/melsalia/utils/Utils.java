/*
 * Every scale and coordinate conversion reads screenWidth and screenHeight from the
 * MelsaliaApplication instance, so those must be set before any decode or changePix call; decoding
 * skips density scaling so the design-size ratios apply to the true pixel size.
 */
package com.melsalia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsalia.pig.MelsaliaApplication;

/**
 * 图片解码与坐标换算：界面按 800x480 设计，图片按 800x480 或 1280x720 绘制，按实际屏幕缩放。
 */
public class Utils {
	/**
	 * 按原尺寸解码，不做密度缩放
	 */
	public static Bitmap decodeUnscaled(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	/**
	 * 为 1280x720 绘制的图片，缩放到实际屏幕
	 */
	public static Bitmap decode1280x(Resources res, int id) {
		return scale(decodeUnscaled(res, id), 1280, 720);
	}

	/**
	 * 为 800x480 绘制的图片，缩放到实际屏幕
	 */
	public static Bitmap decode800(Resources res, int id) {
		return scale(decodeUnscaled(res, id), 800, 480);
	}

	private static Bitmap scale(Bitmap bitmap, int designWidth, int designHeight) {
		MelsaliaApplication app = MelsaliaApplication.getInstance();
		// Integer math with a floor of 1: a 300-pixel-wide image drawn for 1280 on a 1920-wide
		// screen becomes 300 * 1920 / 1280 = 450.
		int width = Math.max(1, bitmap.getWidth() * app.screenWidth / designWidth);
		int height = Math.max(1, bitmap.getHeight() * app.screenHeight / designHeight);
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// The source is recycled once the copy exists, so callers must not use the bitmap they
		// passed in unless it came back unchanged.
		bitmap.recycle();
		return scaled;
	}

	/**
	 * 设计坐标 x (0..800) 换算为屏幕像素
	 */
	public static int changePix_X(int x) {
		// Multiplying first keeps precision: x = 400 on a 1280-wide screen gives 1280 * 400 / 800
		// = 640.
		return (MelsaliaApplication.getInstance().screenWidth * x) / 800;
	}

	/**
	 * 设计坐标 y (0..480) 换算为屏幕像素
	 */
	public static int changePix_Y(int y) {
		return (MelsaliaApplication.getInstance().screenHeight * y) / 480;
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static String getDataPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
