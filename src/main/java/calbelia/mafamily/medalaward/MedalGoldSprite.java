/*
 * Draws a medal image stretched over the sprite's bounds, and with animate style 1 reveals it by
 * growing it from the bottom-right corner over ten draws. The image is decoded from a drawable
 * resource into a static soft reference owned by this class, so it is cached separately from other
 * sprite classes. A static count of live instances, raised in the constructor and lowered by
 * onDelete or onFree, decides when the cached bitmap is recycled. Drawing fetches the bitmap
 * through getSpriteBitmap, which reloads it if it was cleared or recycled.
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

public class MedalGoldSprite extends GameSprite {

	private Paint pt = new Paint();
	private Rect rc = new Rect();

	/**
	 * Counts grow frames up to 10. After that the image stays at full size for the rest of this
	 * sprite's life.
	 */
	private int mCurrentState = 0;
	
	/**
	 * Shared across instances of this class. The VM may clear it at any time, which getBitmap
	 * handles by decoding again.
	 */
	private static SoftReference<Bitmap> gMedalBitmap = null;
	/**
	 * The bitmap is released only when this falls to zero.
	 */
	private static int iInstances = 0;
	
	private int mAnimateStyle = 0;
	
	public MedalGoldSprite(int aTag, int l, int t, int r, int b,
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
					// Each frame adds one tenth of the width and height. With bounds of 50 by 50,
					// frame one shows 5 by 5 and frame five shows 25 by 25, both anchored at the
					// bottom-right.
					int n = mCurrentState % 10 + 1;
					
					float dis_w = (right - left) / 10f;
					float dis_h = (bottom - top) / 10f;
					
					// The right and bottom edges stay fixed; the left and top edges move out from
					// them, truncated to whole pixels.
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
					// Ratios of the target size to the bitmap size, so the full image fits the
					// rect exactly. A 100 px high bitmap in a 25 px rect scales by 0.25.
					tempScaleX = (float)(r-l) / (float)bmps.getWidth();
					tempScaleY = (float)(b-t) / (float)bmps.getHeight();
					matrix.postScale(tempScaleX, tempScaleY);
					matrix.postTranslate(l, t);
					// The clip is scoped to this draw by save and restore.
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
		Bitmap gMedalBitmap_tmp = BitmapFactory.decodeResource(resources, R.drawable.medal_gold);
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
		// A null reference means not yet loaded or already unloaded. A recycled bitmap cannot be
		// drawn, so it is unloaded and decoded again by the recursive call.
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
		// Clamped so that duplicate calls cannot push the count below zero.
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
