/*
 * Draws a medal bitmap scaled to fill the sprite's bounds. With animate style 1 it first grows the
 * image in from the bottom-right corner over ten draws. The bitmap is decoded from a drawable
 * resource on first use and kept in a static soft reference that every instance of this class
 * shares. A static instance count, raised by the constructor and lowered by onDelete or onFree,
 * recycles that bitmap once it reaches zero. Each draw that overlaps the given rect ends with
 * needRedraw.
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

public class MedalFamilySprite extends GameSprite {

	private Paint pt = new Paint();
	private Rect rc = new Rect();

	/**
	 * Frame counter for the grow animation. It stops advancing at 10, so the growth plays once per
	 * instance and every later draw uses the full bounds.
	 */
	private int mCurrentState = 0;
	
	/**
	 * Static, so all instances draw the same decoded bitmap. The soft reference lets the VM drop
	 * it under memory pressure, and getBitmap then decodes it again.
	 */
	private static SoftReference<Bitmap> gMedalBitmap = null;
	/**
	 * Once this count reaches zero, the shared bitmap is recycled.
	 */
	private static int iInstances = 0;
	
	/**
	 * 1 selects the grow-in animation; 0 or any other value draws at full size from the first
	 * frame.
	 */
	private int mAnimateStyle = 0;
	
	public MedalFamilySprite(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener,int animateStyle) {
		super(aTag, l, t, r, b, aRectCalcListener);
		mAnimateStyle = animateStyle;
		iInstances ++;
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		if(isIntersects(rect))
		{
			int l = left;
			int t = top;
			int r = right;
			int b = bottom;
			
			switch (mAnimateStyle) {
			case 1:
			{
				// Grow from the bottom-right corner over the first 10 frames
				if(mCurrentState < 10)
				{
					// n runs from 1 to 10 as the counter goes from 0 to 9. For a 200 by 100
					// sprite, the first frame draws a 20 by 10 image at the bottom-right corner
					// and the tenth frame draws the full 200 by 100.
					int n = mCurrentState % 10 + 1;
					
					float dis_w = (right - left) / 10f;
					float dis_h = (bottom - top) / 10f;
					
					l = (int)(r - dis_w * n);
					t = (int)(b - dis_h * n);
					
					mCurrentState++;
					
				}
				
				rc.set(l, t, r, b);
				Bitmap bmps = getSpriteBitmap();
				if(bmps != null)
				{
				
		            float tempScaleX = 0;
		            float tempScaleY = 0;
					Matrix matrix = new Matrix();
					// The scale stretches the whole bitmap onto the current rect, and the
					// translate then moves it to (l, t). For example, a 400 px wide bitmap drawn
					// into 20 px gives a scale of 0.05.
					tempScaleX = (float)(r-l) / (float)bmps.getWidth();
					tempScaleY = (float)(b-t) / (float)bmps.getHeight();
					matrix.postScale(tempScaleX, tempScaleY);
					matrix.postTranslate(l, t);
					// Saving and restoring keeps the clip from affecting later drawing on the same
					// canvas.
					c.save();
					c.clipRect(rc);
					c.drawBitmap(bmps, matrix, null);
					c.restore();
				}
				
			}
				break;
			case 0:
			default:
			{
				rc.set(l, t, r, b);
				Bitmap bmps = getSpriteBitmap();
				if(bmps != null)
				{
		            float tempScaleX = 0;
		            float tempScaleY = 0;
					Matrix matrix = new Matrix();
					tempScaleX = (float)(r-l) / (float)bmps.getWidth();
					tempScaleY = (float)(b-t) / (float)bmps.getHeight();
					matrix.postScale(tempScaleX, tempScaleY);
					matrix.postTranslate(l, t);
					c.save();
					c.clipRect(rc);
					c.drawBitmap(bmps, matrix, null);
					c.restore();
				}
			}
				break;
			}
			
			needRedraw();
		}
	}
	
	private static void loadBitmap()
	{
		Resources resources = FS.getInstance().getResources();
		Bitmap gMedalBitmap_tmp = BitmapFactory.decodeResource(resources, R.drawable.medal_family);
		gMedalBitmap = new SoftReference<Bitmap>(gMedalBitmap_tmp);
	}
	
	private static void unloadBitmap()
	{
		if(gMedalBitmap != null)
		{
			Bitmap bmp = gMedalBitmap.get();
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
			gMedalBitmap.clear();
			gMedalBitmap = null;
		}
	}
	
	private static Bitmap getBitmap()
	{
		// Decodes the bitmap on first use or after the reference was cleared. A recycled bitmap is
		// dropped, and the method recurses to decode a fresh copy.
		if(gMedalBitmap == null)
			loadBitmap();
		
		Bitmap bmp = gMedalBitmap.get();  
		if(bmp == null){
			loadBitmap();
			bmp = gMedalBitmap.get();
		}
		if(bmp != null && bmp.isRecycled()){
			unloadBitmap();
			bmp = getBitmap();
		}
		
		return bmp;
	}
	
	@Override
	public Bitmap getSpriteBitmap() {
		return getBitmap();
	}
	
	@Override
	public boolean isTransparent(){
		return false;
	}

	@Override
	public boolean dontPerformClick() {
		return false;
	}

	@Override
	public void onDelete() {
		rcsNeedRedraw.clear();
		iInstances --;
		// Clamped to zero so that extra frees cannot leave the count negative.
		if(iInstances <= 0)
		{
			unloadBitmap();
			iInstances = 0;
		}
		if(mActionListener != null)
			mActionListener.onDeleted(this);
	}
	
	@Override
	public void onFree() {
		rcsNeedRedraw.clear();
		iInstances --;
		if(iInstances <= 0)
		{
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
