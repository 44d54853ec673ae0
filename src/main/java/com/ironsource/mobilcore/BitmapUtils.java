package com.ironsource.mobilcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

final class BitmapUtils {

	/**
	 * A mirrored, mutable copy of the bitmap (it is the next frame's decode buffer), or null for
	 * null.
	 */
	static Bitmap flipBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap flipped = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		// Mirrors around the centre x. With width 100 the pivot is 50, so x 10 lands on 90 and
		// every pixel stays inside the bitmap.
		matrix.setScale(-1, 1, bitmap.getWidth() / 2f, 0);
		new Canvas(flipped).drawBitmap(bitmap, matrix, null);
		return flipped;
	}

	/**
	 * A new bitmap scaled from 160 dpi to the screen's density, or null for null. Always a copy,
	 * since the next frame is decoded into the bitmap given.
	 */
	static Bitmap prepareBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The bitmap is taken as 160 dpi. At 480 dpi the scale is 3, so 40×20 becomes 120×60;
		// max(1, …) keeps each side at least 1 px.
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
		Bitmap scaled = Bitmap.createBitmap(Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, scaled.getWidth(), scaled.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	static int pxToDp(Context context, int px) {
		// Density 2.0 turns 30 px into 15 dp.
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}
}
