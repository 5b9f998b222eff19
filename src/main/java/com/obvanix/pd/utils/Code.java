/*
 * Copies an icon into a new RGB_565 bitmap of the same size and writes two horizontally centered
 * text lines on it: the guest id higher up and the recode string lower down. The fields are shared
 * scratch state: createBitmap stores the size and each measured text width, then calls a private
 * helper that turns them into the draw position. Each helper must therefore run right after its
 * own measurement.
 */
package com.obvanix.pd.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Code {
	private int width, height;
	private int widthTop, widthBttom;
	private int padding_left, padding_top;

	public Bitmap createBitmap(String guestId, Bitmap icon, String recode, boolean isOut) {
		width = icon.getWidth();
		height = icon.getHeight();
		Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bp);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dec = new Rect(0, 0, width, height);

		c.drawBitmap(icon, src, dec, paint);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		if (isOut) {
			// The same paint, and so the same text size, is used for both lines.
			p.setTextSize(8);
		} else {
			p.setTextSize(50);
		}
		Rect rect = new Rect();
		p.getTextBounds(guestId, 0, guestId.length(), rect);
		widthTop = rect.width();
		// With a width of 200 and a text width of 60, the text starts at x = 100 - 30 = 70. With a
		// height of 300, the baseline is at 300 / 3 + 40 = 140.
		paddingTop();
		c.drawText(guestId, padding_left, padding_top, p);

		Rect rects = new Rect();
		p.getTextBounds(recode, 0, recode.length(), rects);
		widthBttom = rects.width();
		// With the same 300 height, this baseline is at 300 / 2 + 20 = 170, below the first line.
		padding();
		c.drawText(recode, padding_left, padding_top, p);
		c.save(Canvas.ALL_SAVE_FLAG);
		c.restore();
		return bp;
	}

	private void paddingTop() {
		padding_left = width / 2 - widthTop / 2;
		padding_top = height / 3 + 40;

	}

	private void padding() {
		padding_left = width / 2 - widthBttom / 2;
		padding_top = height / 2 + 20;
	}
}
