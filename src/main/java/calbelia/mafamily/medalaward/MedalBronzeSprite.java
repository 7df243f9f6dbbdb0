/*
 * Draws one shared bronze medal bitmap, scaled to fill the sprite's bounds. With animate style 1,
 * it grows from the bottom-right corner over its first ten drawn frames. The bitmap is decoded
 * into a static soft reference shared by every instance and is reloaded if it was collected or
 * recycled. A static instance count is lowered on delete or free, and the bitmap is recycled when
 * that count reaches zero. Every draw that overlaps the dirty rectangle asks for another redraw.
 */
package calbelia.mafamily.medalaward;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calbelia.mafamily.R;

import java.lang.ref.SoftReference;

import calbelia.mafamily.act.main.FS;

public class MedalBronzeSprite extends GameSprite {

	private Paint pt;

	private Rect rc;

	/**
	 * A soft reference lets the garbage collector reclaim the bitmap under memory pressure;
	 * getBitmap then decodes it again.
	 */
	private static SoftReference<Bitmap> gMedalBitmap;

	/**
	 * The constructor increments this count and onDelete and onFree decrement it.
	 */
	private static int iInstances = 0;
	
	private int mCurrentState = 0;
	
	private int mAnimateStyle = 0;

	public MedalBronzeSprite(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener, int animateStyle) {
		super(aTag, l, t, r, b, aRectCalcListener);

		mAnimateStyle = animateStyle;
		pt = new Paint();
		rc = new Rect();
		iInstances++;
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		// Nothing is drawn when the sprite does not strictly overlap the rectangle being redrawn.
		if (isIntersects(rect)) {
			int l = left;
			int t = top;
			int r = right;
			int b = bottom;
			Matrix matrix;
			
			switch (mAnimateStyle) {
			case 1:
				// For bounds (0,0)-(100,100): at state 0, m is 1 and pw is 10, so the bitmap is
				// drawn over (90,90)-(100,100). At state 9, m is 10 and it fills (0,0)-(100,100).
				// From state 10 on, the else branch draws at full size.
				if (mCurrentState < 10) {
					int m = mCurrentState % 10;
					m++;
					float pw = (right - left) / 10.0f;
					float ph = (bottom - top) / 10.0f;
					l = (int)(r - (m * pw));
					t = (int)(b - (m * ph));
					mCurrentState++;
					
					rc.set(l, t, r, b);
					Bitmap bmp = getSpriteBitmap();
					if (bmp != null) {
						matrix = new Matrix();
						// The scale stretches the bitmap to the target size, and clipRect keeps it
						// inside that rectangle.
						float scaleWidth = ((float) (r - l)) / bmp.getWidth();
						float scaleHeight = ((float) (b - t)) / bmp.getHeight();
						matrix.postScale(scaleWidth, scaleHeight);
						matrix.postTranslate(l, t);
						c.save();
						c.clipRect(rc);
						c.drawBitmap(bmp, matrix, null);
						c.restore();
					}
				} else {
					rc.set(l, t, r, b);
					Bitmap bmp = getSpriteBitmap();
					if (bmp != null) {
						matrix = new Matrix();
						float scaleWidth = ((float) (r - l)) / bmp.getWidth();
						float scaleHeight = ((float) (b - t)) / bmp.getHeight();
						matrix.postScale(scaleWidth, scaleHeight);
						matrix.postTranslate(l, t);
						c.save();
						c.clipRect(rc);
						c.drawBitmap(bmp, matrix, null);
						c.restore();
					}
				}
				break;
			default:
				rc.set(l, t, r, b);
				Bitmap bmp = getSpriteBitmap();
				if (bmp != null) {
				matrix = new Matrix();
				float scaleWidth = ((float) (r - l)) / bmp.getWidth();
				float scaleHeight = ((float) (b - t)) / bmp.getHeight();
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postTranslate(l, t);
				c.save();
				c.clipRect(rc);
				c.drawBitmap(bmp, matrix, null);
				c.restore();
				}
				break;
			}
			
			// The redraw request repeats on every drawn frame, including frames after the
			// animation has finished.
			needRedraw();
		}
	}
	
	private static void loadBitmap() {
		Resources res = FS.getInstance().getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.medal_bronze);
		gMedalBitmap = new SoftReference<Bitmap>(bmp);
	}

	private static void unloadBitmap() {
		if (gMedalBitmap != null) {
			Bitmap bitmap = gMedalBitmap.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			gMedalBitmap.clear();
			gMedalBitmap = null;
		}
	}

	private static Bitmap getBitmap() {
		// The bitmap is decoded when no reference exists, or when the referent has been collected.
		// A recycled bitmap is dropped and the method recurses once to decode a fresh copy. It
		// returns null if decoding yields null, and callers check for that.
		if (gMedalBitmap == null) {
			loadBitmap();
		}
		Bitmap bitmap = gMedalBitmap.get();
		if (bitmap == null) {
			loadBitmap();
			bitmap = gMedalBitmap.get();
		}

		if (bitmap != null && bitmap.isRecycled()) {
			unloadBitmap();
			bitmap = getBitmap();
		}
		return bitmap;
	}

	@Override
	public Bitmap getSpriteBitmap() {
		return getBitmap();
	}

	@Override
	public void onDelete() {
		rcsNeedRedraw.clear();
		iInstances--;
		// When the last instance goes, the shared bitmap is recycled. An instance that draws
		// afterwards makes getBitmap decode it again.
		if (iInstances <= 0) {
			unloadBitmap();
			// The count is clamped so that extra deletes or frees cannot leave it negative.
			iInstances = 0;
		}
		if (mActionListener != null) {
			// The listener is told only after the count and the bitmap have been handled. onFree
			// does not notify it.
			mActionListener.onDeleted(this);
		}
	}
	
	@Override
	public void onFree() {
		rcsNeedRedraw.clear();
		iInstances--;
		if (iInstances <= 0) {
			unloadBitmap();
			iInstances = 0;
		}
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public boolean dontPerformClick() {
		return false;
	}

	@Override
	public boolean PerformTouchDown() {
		return false;
	}

	@Override
	public boolean PerformTouchUp() {
		return false;
	}

}
