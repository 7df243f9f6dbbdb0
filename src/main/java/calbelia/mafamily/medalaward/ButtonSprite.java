/*
 * Draws a solid-coloured rectangle with one line of caption text centred in it both ways, clipped
 * to the sprite's bounds. The caption, its size in sp, its colour and the fill colour come from
 * the constructor. setCaption replaces only the text and calls needRedraw. Draw does nothing when
 * the sprite does not intersect the rectangle it is given. A static counter shared by every
 * ButtonSprite rises in the constructor and falls in onDelete and onFree, and when it reaches zero
 * the class-wide soft-referenced bitmap list is recycled.
 */
package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.UIUtils;

//显示一个按钮，显示文字
public class ButtonSprite extends GameSprite {

	//计数有多少个类实例
	private static int iInstances = 0;
	/**
	 * Class-wide bitmap cache indexed by slot; soft references let the garbage collector reclaim
	 * entries under memory pressure, and the last instance to go recycles whatever is still alive.
	 */
	private static ArrayList<SoftReference<Bitmap>> gMedalBitmaps = new ArrayList<SoftReference<Bitmap>>();
	/**
	 * One Paint reused by every Draw call, so colour, size and alignment are set again each time
	 * before drawing.
	 */
	private Paint pt = new Paint();
	private Rect rc = new Rect();
	private String mCaption = "";
	private float mCaptionSize = 16;
	private int mColor;
	/**
	 * Fill colour of the rectangle, separate from mColor, which colours only the caption.
	 */
	private int mButtonColor;
	/**
	 * 构造函数
	 * @param aTag 自定义的sprite的标签
	 * @param l 左上角x坐标
	 * @param t 左上角y坐标
	 * @param r 右下角x坐标
	 * @param b 右下角y坐标
	 * @param aRectCalcListener 有右下角x和y相对于某一个sprite的定位时，此值不为空。若没有定位，则为null
	 */
	public ButtonSprite(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener, String caption, float captionSize, int captionColor, int buttonColor) {
		super(aTag, l, t, r, b, aRectCalcListener);
		iInstances++;
		
		mCaption = caption;
		mCaptionSize = captionSize;
		mColor = captionColor;
		mButtonColor = buttonColor;
	}

	public void setCaption(String aCaption) {
		mCaption = aCaption;
		needRedraw();
	}

	@Override
	public void Draw(Canvas c, Rect r) {
		if (!isIntersects(r))
			return;
		
		// Clipping to the sprite's own bounds keeps an overlong caption from painting over
		// neighbours; save and restore remove the clip before the next sprite draws.
		rc.set(left, top, right, bottom);
		c.save();
		c.clipRect(rc);

		
		pt.setColor(mButtonColor);
		c.drawRect(rc, pt);
		
		
		pt.setColor(Color.WHITE);
		pt.setStrokeWidth(1);
		pt.setTextSize(UIUtils.sp2px(mCaptionSize));
		FontMetrics fontMetrics = pt.getFontMetrics();
		float fontWidth = fontMetrics.bottom - fontMetrics.top;
		float newY = fontWidth/2 - fontMetrics.bottom;
		float titleTop = (bottom-top)/2 + newY;
		pt.setTextAlign(Paint.Align.CENTER);
		pt.setAntiAlias(true);

		
		pt.setColor(mColor);
		pt.setStrokeWidth(1);
		pt.setTextSize(UIUtils.sp2px(mCaptionSize));
		fontMetrics = pt.getFontMetrics();
		fontWidth = fontMetrics.bottom - fontMetrics.top;
		// Baseline offset that centres the glyph box: with fontMetrics.top -30 and bottom 8 the
		// box is 38 high, newY is 19 - 8 = 11, and in a 100 px tall sprite the baseline sits 61 px
		// down, so the text spans 31 to 69 around the midline 50.
		newY = fontWidth/2 - fontMetrics.bottom;
		titleTop = (bottom-top)/2 + newY;
		pt.setTextAlign(Paint.Align.CENTER);
		pt.setAntiAlias(true);
		// With CENTER alignment the x argument is the middle of the text, so passing the sprite's
		// centre x centres the caption horizontally.
		c.drawText(mCaption, left + (right-left)/2, top + titleTop, pt);
		

		c.restore();
		needRedraw();
	}

	/**
	 * Decodes the resource through the FS instance's Resources and inserts it at index, shifting
	 * later entries right; ArrayList.add throws when index exceeds the current size.
	 */
	private static void loadBitmap(int index, int idRes) {
		Bitmap bmp = BitmapFactory.decodeResource(
				FS.getInstance().getResources(), idRes);
		SoftReference<Bitmap> gMedalBitmap = new SoftReference<Bitmap>(bmp);
		gMedalBitmaps.add(index, gMedalBitmap);
	}

	/**
	 * Recycles each bitmap still reachable and clears its reference but keeps the list entries, so
	 * the list size stays the same.
	 */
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

	/**
	 * Calls loadBitmap when the slot lies past the end of the list or its referent is gone, and
	 * when the bitmap it finds is already recycled it unloads that slot and repeats the lookup
	 * recursively.
	 */
	private static Bitmap getBitmap(int index, int idRes) {
		if (index >= gMedalBitmaps.size()) {
			loadBitmap(index, idRes);
		}
		SoftReference<Bitmap> gMedalBitmap = gMedalBitmaps.get(index);
		if (gMedalBitmap == null) {
			loadBitmap(index, idRes);
		}
		Bitmap bitmap = gMedalBitmap.get();
		if (bitmap == null) {
			loadBitmap(index, idRes);
			bitmap = gMedalBitmap.get();
		}
		if (bitmap != null && bitmap.isRecycled()) {
			unloadBitmap(index);
			bitmap = getBitmap(index, idRes);
		}
		return bitmap;
	}

	public Bitmap getSpriteBitmap() {
		return null;
	}

	/**
	 * The clamp to zero keeps extra calls from driving the shared count negative; unlike onFree,
	 * this also reports the deletion to the action listener.
	 */
	public void onDelete() {
		rcsNeedRedraw.clear();
		iInstances--;
		// 当没有此类的实例时，清理掉所有的变量的内存
		if (iInstances <= 0) {
			unloadBitmap();
			iInstances = 0;
		}

		if (mActionListener != null)
			mActionListener.onDeleted(this);
	}

	public void onFree() {
		rcsNeedRedraw.clear();
		iInstances--;
		// 当没有此类的实例时，清理掉所有的变量的内存
		if (iInstances <= 0) {
			unloadBitmap();
			iInstances = 0;
		}
	}

	public boolean PerformTouchDown() {
		return false;
	}

	public boolean PerformTouchUp() {
		return false;
	}

	public boolean isTransparent() {
		return false;
	}

	@Override
	public boolean dontPerformClick() {
		return false;
	}
}
