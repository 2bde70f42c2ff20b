/*
 * Builds rounded-corner bitmaps by masking: a rounded rectangle is drawn first, then the source is
 * drawn over it in SRC_IN mode.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * A copy of the bitmap with its corners rounded to the radius, in pixels, and optionally a
	 * thin grey border.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, double cornerRadius, boolean addStroke) {
		// ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = (float) cornerRadius;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque rounded shape is the mask, and SRC_IN keeps source pixels only where it was
		// drawn.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		if (addStroke) {
			Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setStrokeWidth(1);
			stroke.setColor(Color.GRAY);
			// The 1-pixel stroke is centred on the rectangle's edge, so half of it falls outside
			// the bitmap and is clipped.
			canvas.drawRoundRect(rect, radius, radius, stroke);
		}
		return output;
	}
}
