/*
 * Draws an animated cluster of six white four-pointed stars inside the sprite's bounds and
 * requests another redraw after each visible draw, so the animation keeps running. A frame counter
 * moves the stars down by 5 pixels during the second half of its 33-step cycle. A static instance
 * count shared by every instance decides when the static soft-referenced bitmap cache is recycled,
 * which happens when the last instance is deleted or freed. getSpriteBitmap returns null, so all
 * drawing goes through Draw.
 */
package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;

public class MedalStarSprite extends GameSprite {

	/**
	 * Live-instance count, raised in the constructor and lowered in onDelete and onFree; it is
	 * reset to 0 there so extra frees cannot push it negative.
	 */
	private static int iInstances = 0;
	/**
	 * Cache slots addressed by the caller's index; soft references let the collector drop a bitmap
	 * under memory pressure.
	 */
	private static ArrayList<SoftReference<Bitmap>> gMedalBitmaps = new ArrayList<SoftReference<Bitmap>>();
	private Paint pt = new Paint();
	private Rect  rc = new Rect();
	
	/**
	 * Animation frame, cycling 0 to 32 and wrapping back to 0.
	 */
	private int mCurrentState;
	

	public MedalStarSprite(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener) {
		super(aTag, l, t, r, b, aRectCalcListener);
		mCurrentState = 0;
		++iInstances;
	}

	@Override
	public Bitmap getSpriteBitmap() {
		return null;
	}
	
	@Override
	public void onDelete() {
		rcsNeedRedraw.clear();
		--iInstances;
		// The last instance to go recycles every cached bitmap.
		if (iInstances <= 0) {
			unloadBitmap();
			iInstances = 0;
		}
		// The listener is told only after the cleanup is done.
		if (mActionListener != null) {
			mActionListener.onDeleted(this);
		}
	}
	
	@Override
	public void onFree() {
		// The same cleanup as onDelete, but no listener is notified.
		rcsNeedRedraw.clear();
		--iInstances;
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
	
	// Draws a four-pointed star built from four inward-curving quarter arcs.
	private void DrawStar(Canvas c, RectF rc) 
	{
		// save and restore keep this star's clip from affecting later drawing on the canvas.
		c.save();
		Path p = new Path();
		float l = rc.left;
		float t = rc.top;
		float r = rc.right;
		float b = rc.bottom;
		float xx = l + (r - l)/2.0f;
		float yy = t + (b - t)/2.0f;
		// With forceMoveTo false, each arc is joined to the end of the previous one, which closes
		// the four arcs into one outline.
		p.arcTo(new RectF(l, t, xx, yy), 0, 90, false);
		p.arcTo(new RectF(xx, t, r, yy), 90, 90,  false);
		p.arcTo(new RectF(xx,yy,r,b), 180, 90,  false);
		p.arcTo(new RectF(l, yy,xx,b), 270, 90,  false);
		c.clipPath(p);
		c.drawPath(p, pt);
		c.restore();
		
	}
	
	@Override
	public void Draw(Canvas c, Rect rect) 
	{
		if (isIntersects(rect)) {
			
			float l = left;
			float t = top;
			float r = right;
			float b = bottom;
			
			float pdis;
			float pd;
			pd = 100;
			// pdis is 1% of the shorter side, for example 2 for a 200 by 300 sprite. Only the star
			// offsets scale with it; the star sizes are fixed pixel values.
			if( (right - left)>(bottom - top))
			{
				pdis = (float)(bottom - top)/pd;
			}
			else
			{
				pdis = (float)(right - left)/pd;
			}
			
			// Frames 0 to 15 keep the top edge as it is; frames 16 to 32 move it down by 5.
			if( mCurrentState < 16)
			{
				b = b - 5;
			}
			else
			{
				t = t + 5;
			}
			pt.setColor(Color.WHITE);
			pt.setStyle(Style.FILL);
			
			float ll = l + 2 * pdis;
			float tt = t + 10 * pdis;
			RectF  rcStar = new RectF(ll, tt, 180+ll, 180+tt);
			DrawStar(c, rcStar);
			
			ll = l + 15 * pdis;
			tt = t + 30 * pdis;
			RectF  rcStar1 = new RectF(ll, tt, 160.0f+ll, 160+tt);
			DrawStar(c, rcStar1);
			
			ll = l + 5 * pdis;
			tt = t + 50 * pdis;
			RectF  rcStar2 = new RectF(ll, tt, 130.0f+ll, 130+tt);
			DrawStar(c, rcStar2);
			
			ll = l + 35 * pdis;
			tt = t + 90 * pdis;
			RectF  rcStar3 = new RectF(ll, tt, 230.0f+ll, 230+tt);
			DrawStar(c, rcStar3);
			
			ll = l + 70 * pdis;
			tt = t + 5 * pdis;
			RectF  rcStar4 = new RectF(ll, tt, 300.0f+ll, 300+tt);
			DrawStar(c, rcStar4);
			
			ll = l + 65 * pdis;
			tt = t + 35 * pdis;
			RectF  rcStar5 = new RectF(ll, tt, 160.0f+ll, 160+tt);
			DrawStar(c, rcStar5);
			
			mCurrentState = mCurrentState + 1;
			if( mCurrentState > 32)
			{
				mCurrentState = 0;
			}
			
			
			// This asks for the next frame, which keeps the animation going while the sprite
			// intersects the redraw rect.
			needRedraw();
			
		}
	}
	
	private static void loadBitmap(int index, int idRes) {
		Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), idRes);
		SoftReference<Bitmap> gMedalBitmap = new SoftReference<Bitmap>(bmp);
		// add inserts at index and shifts the later slots, so index must be no larger than the
		// list size.
		gMedalBitmaps.add(index, gMedalBitmap);
	}
	
	private static void unloadBitmap() {
		for (SoftReference<Bitmap> gMedalBitmap : gMedalBitmaps) {
			if (gMedalBitmap != null) {
				Bitmap bitmap = gMedalBitmap.get();
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
				gMedalBitmap.clear();
			}
		}
	}

	private static void unloadBitmap(int index) {
		SoftReference<Bitmap> gMedalBitmap = gMedalBitmaps.get(index);
		if (gMedalBitmap != null) {
			Bitmap bitmap = gMedalBitmap.get();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			gMedalBitmap.clear();
		}
	}

	private static Bitmap getBitmap(int index, int idRes) {
		// A slot past the end is loaded on first use.
		if (index >= gMedalBitmaps.size()) {
			loadBitmap(index, idRes);
		}
		SoftReference<Bitmap> gMedalBitmap = gMedalBitmaps.get(index);
		if (gMedalBitmap == null)
			loadBitmap(index, idRes);
		Bitmap b = gMedalBitmap.get();
		if (b == null) {
			loadBitmap(index, idRes);
			b = gMedalBitmap.get();
		}
		// A recycled bitmap is dropped and the lookup is retried through recursion.
		if (b != null && b.isRecycled()) {
			unloadBitmap(index);
			b = getBitmap(index, idRes);
		}
		return b;
	}

}
