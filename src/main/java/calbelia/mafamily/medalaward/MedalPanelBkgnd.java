/*
 * Fills the sprite's bounds with one solid colour, painting only the part that overlaps the rect
 * passed to Draw. It has no bitmap and no animation. Its onDelete and onFree only clear the
 * pending redraw rectangles, and onDelete also notifies the action listener.
 */
package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class MedalPanelBkgnd extends GameSprite {

	public MedalPanelBkgnd(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener,int bkColor) {
		super(aTag, l, t, r, b, aRectCalcListener);
		// Field initialisers run before this body, so the zero set below is overwritten here.
		mBkColor = bkColor;
	}

	private Paint pt = new Paint();
	
	/**
	 * An ARGB colour handed to Paint.setColor.
	 */
	private int mBkColor = 0;

	private Rect rc = new Rect();

	@Override
	public void Draw(Canvas c, Rect r) {
		if(isIntersects(r))
		{
			rc.set(left, top, right, bottom);
			// Narrows rc to the overlap, so only the requested region is repainted.
			rc.intersect(r);
			pt.setColor(mBkColor);
			c.save();
			c.clipRect(rc);
			c.drawRect(rc, pt);
			c.restore();
		}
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
		if(mActionListener != null)
			mActionListener.onDeleted(this);
	}
	
	@Override
	public void onFree() {
		rcsNeedRedraw.clear();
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
