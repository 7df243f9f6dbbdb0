/*
 * Base class for a rectangular sprite that keeps two maps keyed by tag: the sprites below it and
 * the sprites above it that cover it. onGameSpriteConvertMe records a covering sprite and also
 * registers the reverse link on that sprite. Redraw requests go to an IGameSpriteRectCalcListener,
 * and a change to a sprite also re-requests redraw for the sprites above it. On deleteMe or freeMe
 * the sprite unlinks itself from both sides and re-links each sprite below to the intersecting
 * sprites above. onTouchEvent turns a down and an up inside the bounds into a click for the action
 * listener.
 */
package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;

public abstract class GameSprite implements IGameSprite {
	
	/**
	 * 外部事件监听器
	 */
	public interface IGameSpriteAction {
		void onDeleted(GameSprite aSprite);
		
		void onClick(GameSprite aSprite);
	}
	
	public interface IGameSpriteRectCalcListener {
		void onSpriteRectNeedCalc(IGameSprite aSprite);
	}
	
	protected IGameSpriteAction mActionListener = null;
	
	protected IGameSpriteRectCalcListener mRectCalcListener = null;
	/**
	 * 在我之下的游戏对象列表
	 */
	protected SparseArray<IGameSprite> mListBelowSprites = new SparseArray<IGameSprite>();
	
	/**
	 * 在我之上的游戏对象列表
	 */
	protected SparseArray<IGameSprite> mListAboveSprites = new SparseArray<IGameSprite>();
	
	/**
	 * The tag is the key in the neighbour maps, so two sprites with the same tag replace each
	 * other there.
	 */
	private int spriteTag;
	
	protected int left;
	
	protected int top;
	
	protected int right;
	
	protected int bottom;
	
	protected ArrayList<Rect> rcsNeedRedraw;
		
	protected int currentDrawFrame; 
	
	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}
	
	public int getRight() {
		return right;
	}
	
	public int getBottom() {
		return bottom;
	}
	
	private boolean isDowned = false;

	public abstract boolean dontPerformClick();

	public abstract boolean PerformTouchDown();

	public abstract boolean PerformTouchUp();

	public abstract boolean isTransparent();

	public abstract void Draw(Canvas c, Rect rect);
	
	public abstract Bitmap getSpriteBitmap();
	
	public abstract void onFree();
	
	public abstract void onDelete();
	
	public void doDraw(Canvas c, Rect rect) {
		// The counter is incremented before the subclass draws.
		currentDrawFrame += 1;
		Draw(c, rect);
	}
	
	public GameSprite(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener) {
		this.spriteTag = aTag;
		this.left = l;
		this.top = t;
		this.right = r;
		this.bottom = b;
		this.rcsNeedRedraw = new ArrayList<Rect>();
		this.currentDrawFrame = 0;
		this.mRectCalcListener = aRectCalcListener;
		// This runs from the superclass constructor, so the listener sees the sprite before any
		// subclass fields are initialised.
		needRedraw();
	}
	
	public void setActionListener(IGameSpriteAction aListener) {
		mActionListener = aListener;
	}
	
	public int getTag() {
		return spriteTag;
	}
	
	public boolean pointInMe(int x, int y) {
		// All four edges are inclusive here. For bounds 0,0,10,10, the point (10,10) counts as
		// inside.
		return (left <= x) && (x <= right) && (top <= y) && (y <= bottom);
	}
	
	public boolean isIntersects(IGameSprite anotherSprite) {
		Rect me = new Rect(left, top, right, bottom);
		// Rect.intersects is strict, so sprites spanning 0..10 and 10..20 do not intersect, even
		// though both contain x = 10 by pointInMe.
		return me.intersects(anotherSprite.getLeft(), anotherSprite.getTop(),
				anotherSprite.getRight(), anotherSprite.getBottom());
	}
	
	public boolean isIntersects(Rect rc) {
		return rc.intersects(left, top, right, bottom);
	}
	
	public boolean isContains(Rect rc) {
		return rc.contains(left, top, right, bottom);
	}
	
	public void setRectCalcListener(IGameSpriteRectCalcListener aListener) {
		mRectCalcListener = aListener;
	}
	
	public void needRedraw() {
		if (mRectCalcListener != null) {
			mRectCalcListener.onSpriteRectNeedCalc(this);
		}
	}
	
	private void needRedrawInternal() {
		needRedraw();
		// The sprites above are redrawn as well, because they overlap the area that changed.
		for (int j = 0; j < mListAboveSprites.size(); j++) {
			IGameSprite sp = mListAboveSprites.valueAt(j);
			sp.needRedraw();
		}
	}
	
	public void onGameSpriteConvertMeChanged(int changeFlag, IGameSprite anotherSprite) {
		// Only a delete removes the link; an update keeps it, and both cases trigger redraws.
		if (changeFlag == IGameSprite.CONVERT_ME_DELETE) {
			mListAboveSprites.remove(anotherSprite.getTag());
		}
		needRedrawInternal();
	}

	public void onGameSpriteDeletedBelowMe(IGameSprite anotherSprite) {
		mListBelowSprites.remove(anotherSprite.getTag());
	}
	
	public void onGameSpriteBelowMe(IGameSprite anotherSprite) {
		mListBelowSprites.put(anotherSprite.getTag(), anotherSprite);
	}

	public void onGameSpriteConvertMe(IGameSprite anotherSprite) {
		// The link goes both ways: this sprite records the other as above it, and the other
		// records this one as below it.
		mListAboveSprites.put(anotherSprite.getTag(), anotherSprite);
		anotherSprite.onGameSpriteBelowMe(this);
	}
	
	public void deleteMe() {
		// The sprites above drop this one from their below maps first. Then each sprite below
		// drops it from its above map and is linked to any of this sprite's covering sprites that
		// it intersects. This sprite's own maps are left as they are.
		for (int j = 0; j < mListAboveSprites.size(); j++) {
			IGameSprite sp = mListAboveSprites.valueAt(j);
			sp.onGameSpriteDeletedBelowMe(this);
		}
		
		for (int i = 0; i < mListBelowSprites.size(); i++) {
			IGameSprite sp = mListBelowSprites.valueAt(i);
			sp.onGameSpriteConvertMeChanged(IGameSprite.CONVERT_ME_DELETE, this);
			for (int j = 0; j < mListAboveSprites.size(); j++) {
				IGameSprite spt = mListAboveSprites.valueAt(j);
				if (sp.isIntersects(spt)) {
					sp.onGameSpriteConvertMe(spt);
				}
			}
		}
		needRedraw();
		// The subclass hook runs only after all neighbours have been updated.
		onDelete();
	}
	
	public void freeMe() {
		for (int j = 0; j < mListAboveSprites.size(); j++) {
			IGameSprite sp = mListAboveSprites.valueAt(j);
			sp.onGameSpriteDeletedBelowMe(this);
		}
		
		for (int i = 0; i < mListBelowSprites.size(); i++) {
			IGameSprite sp = mListBelowSprites.valueAt(i);
			sp.onGameSpriteConvertMeChanged(IGameSprite.CONVERT_ME_DELETE, this);
			for (int j = 0; j < mListAboveSprites.size(); j++) {
				IGameSprite spt = mListAboveSprites.valueAt(j);
				if (sp.isIntersects(spt)) {
					sp.onGameSpriteConvertMe(spt);
				}
			}
		}
		needRedraw();
		onFree();
	}
	
	private void doOnClickPerform() {
		// When dontPerformClick returns true, the click never reaches the listener.
		if (dontPerformClick()) return;
		if (mActionListener != null) {
			mActionListener.onClick(this);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// getAction is compared without masking, so multi-touch pointer events match none of these
		// branches.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (pointInMe(x, y)) {
				isDowned = true;
				PerformTouchDown();
				ret = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (pointInMe(x, y)) {
				PerformTouchUp();
				// A click needs both the down and the up inside the bounds. An up inside without
				// an earlier down only calls PerformTouchUp.
				if (isDowned) {
					isDowned = false;
					doOnClickPerform();
					ret = true;
				}
			}
			// An up anywhere ends the gesture, so a later up inside needs a new down inside.
			isDowned = false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			isDowned = false;
		}
		
		return ret;
	}
}
