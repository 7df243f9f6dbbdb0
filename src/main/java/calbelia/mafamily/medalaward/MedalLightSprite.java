/*
 * Draws an animated light burst inside the largest square centred in the sprite's bounds. Twelve
 * triangular rays fan out from the centre, each fading from translucent white to transparent, and
 * a radial white glow is drawn over them. A counter alternates the ray set between angles at
 * multiples of 30 degrees and a set offset by 15 degrees, so the rays appear to flicker. Drawing
 * uses only paths and gradients. A static list of soft-referenced bitmaps, indexed by position, is
 * released when the static instance count drops to zero.
 */
package calbelia.mafamily.medalaward;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;

public class MedalLightSprite extends GameSprite {

	private Paint pt = new Paint();
	private Rect rc = new Rect();

	/**
	 * Cycles through 0 to 8. Values 0 to 3 (four draws) show the first ray set, and values 4 to 8
	 * (five draws) show the offset set.
	 */
	private int mCurrentState = 0;

	private static int iInstances = 0;
	/**
	 * Each slot holds one decoded resource bitmap, and the slot's position is the index passed to
	 * getBitmap.
	 */
	private static ArrayList<SoftReference<Bitmap>> gMedalBitmaps = new ArrayList<SoftReference<Bitmap>>();

	public MedalLightSprite(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener) {
		super(aTag, l, t, r, b, aRectCalcListener);
		iInstances++;
	}

	private void drawLightCircle(Canvas c, RectF rect) {
		c.save();

		// rect is a square here, so its width also gives its height.
		float radius = rect.width() / 2f;

		float rx = rect.left + (rect.right - rect.left) / 2f;
		float ry = rect.top + (rect.bottom - rect.top) / 2f;

		Path pCircle = new Path();
		pCircle.addCircle(rx, ry, radius, Path.Direction.CW);

		pt.reset();
		pt.setStyle(Paint.Style.FILL);
		// Opaque white at the centre, fading to faint white by 45% of the radius and to fully
		// transparent at the edge.
		RadialGradient gradient = new RadialGradient(rx, ry, radius, new int[] {
				0xFFFFFFFF, 0x15FFFFFF, 0x05FFFFFF, 0x00FFFFFF }, new float[] {
				0.0f, 0.45f, 0.65f, 1.0f }, Shader.TileMode.CLAMP);
		pt.setShader(gradient);

		c.clipPath(pCircle);
		c.drawCircle(rx, ry, radius, pt);

		c.restore();
	}

	private void drawLight(Canvas c, RectF rect, float sdegree) {

		c.save();

		float radius = rect.width() / 2f;

		float rx = rect.left + (rect.right - rect.left) / 2f;
		float ry = rect.top + (rect.bottom - rect.top) / 2f;

		// The base of the ray has a half-width of 5 * pdis, which is a tenth of the radius. For a
		// radius of 100, the base spans rx - 10 to rx + 10 on the top edge.
		float pdis = radius / 50f;

		Path pLight = new Path();

		pLight.moveTo(rx, ry);
		pLight.lineTo(rx - 5f * pdis, rect.top);
		pLight.lineTo(rx + 5f * pdis, rect.top);
		pLight.close();

		Matrix matrix = new Matrix();
		// Rotates the upward-pointing triangle about the centre, clockwise on screen, by sdegree.
		matrix.postRotate(sdegree, rx, ry);
		pLight.transform(matrix);

		pt.reset();
		pt.setStyle(Paint.Style.FILL);
		
		float sx = rx;
        float sy = ry;
        float rr = radius;
        // The gradient end point lies on the circle at the same angle as the ray. At 0 degrees it
        // is straight up (ey = sy - r), matching the unrotated triangle; at 90 degrees it is to
        // the right.
        float hudu = (float)(sdegree * (Math.PI / 180));  
        float ex = (float)(sx + Math.sin(hudu) * rr);  
        float ey = (float)(sy - Math.cos(hudu) * rr);  
		
		LinearGradient gradient = new LinearGradient(sx, sy, ex, ey,
				new int[] { 0x50FFFFFF, 0x00FFFFFF }, new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
		
		pt.setShader(gradient);
		
		c.clipPath(pLight);
		c.drawPath(pLight, pt);

		c.restore();
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		if (isIntersects(rect)) {

			float l = left;
			float t = top;
			float r = right;
			float b = bottom;

			// Trims the longer side equally from both ends. For bounds of 300 by 200, dis is 50,
			// giving a centred 200 by 200 square.
			if (right - left > bottom - top) {
				float dis = (right - left - (bottom - top)) / 2f;
				l = l + dis;
				r = r - dis;
			} else {
				float dis = (bottom - top - (right - left)) / 2f;
				t = t + dis;
				b = b - dis;
			}

			RectF rcf = new RectF(l, t, r, b);

			float dg = 0f;

			// Alternate between two sets of rays, offset by 15 degrees, to animate the light
			if (mCurrentState < 4) {
				for (dg = 0f; dg < 360f; dg = dg + 30f) {
					drawLight(c, rcf, dg);
				}
			} else {
				for (dg = 15f; dg <= 345f; dg = dg + 30f) {
					drawLight(c, rcf, dg);
				}
			}

			drawLightCircle(c, rcf);

			mCurrentState++;
			// Wrapping after 8 gives a nine-draw cycle.
			if (mCurrentState > 8)
				mCurrentState = 0;

			needRedraw();
		}
	}

	private static void loadBitmap(int index, int idRes) {
		Resources resources = FS.getInstance().getResources();
		Bitmap gMedalBitmap_tmp = BitmapFactory.decodeResource(resources,
				idRes);
		SoftReference<Bitmap> gMedalBitmap = new SoftReference<Bitmap>(gMedalBitmap_tmp);
		gMedalBitmaps.add(index, gMedalBitmap);
	}

	/**
	 * Recycles every cached bitmap and clears its reference. The cleared references stay in the
	 * list.
	 */
	private static void unloadBitmap() {
		for (SoftReference<Bitmap> gMedalBitmap : gMedalBitmaps) {
			if (gMedalBitmap != null) {
				Bitmap bmp = gMedalBitmap.get();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				gMedalBitmap.clear();
			}
		}
	}

	private static void unloadBitmap(int index) {
		// index must lie within the list; otherwise ArrayList.get throws
		// IndexOutOfBoundsException.
		SoftReference<Bitmap> gMedalBitmap = gMedalBitmaps.get(index);
		if (gMedalBitmap != null) {
			Bitmap bmp = gMedalBitmap.get();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			gMedalBitmap.clear();
		}
	}

	private static Bitmap getBitmap(int index, int idRes) {
		if (index >= gMedalBitmaps.size())
			loadBitmap(index, idRes);

		SoftReference<Bitmap> gMedalBitmap = gMedalBitmaps.get(index);

		if (gMedalBitmap == null)
			loadBitmap(index, idRes);

		Bitmap bmp = gMedalBitmap.get();
		if (bmp == null) {
			loadBitmap(index, idRes);
			bmp = gMedalBitmap.get();
		}
		if (bmp != null && bmp.isRecycled()) {
			unloadBitmap(index);
			bmp = getBitmap(index, idRes);
		}

		return bmp;

	}

	@Override
	public Bitmap getSpriteBitmap() {
		return null;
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
	public void onDelete() {
		rcsNeedRedraw.clear();
		iInstances--;
		if (iInstances <= 0) {
			unloadBitmap();
			iInstances = 0;
		}
		if (mActionListener != null)
			mActionListener.onDeleted(this);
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
	public boolean PerformTouchDown() {
		return false;
	}

	@Override
	public boolean PerformTouchUp() {
		return false;
	}

}
