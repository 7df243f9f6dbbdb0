package com.melvador.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class BitmapUtils {

	/** Draws a view that is not on screen, at its own wrap size. */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes src as a JPEG of at most maxKB kilobytes (as far as quality allows) and recycles it. */
	public static void zoomImageWithRecycle(Bitmap src, String outPath, double maxKB) {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int quality = 100;
			src.compress(Bitmap.CompressFormat.JPEG, quality, buf);
			while (buf.size() / 1024.0 > maxKB && quality > 10) {
				quality -= 10;
				buf.reset();
				src.compress(Bitmap.CompressFormat.JPEG, quality, buf);
			}
			FileOutputStream out = new FileOutputStream(outPath);
			buf.writeTo(out);
			out.close();
		} catch (Exception e) {
		}
		src.recycle();
	}
}
