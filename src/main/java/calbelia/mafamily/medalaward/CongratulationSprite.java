/*
 * Draws one line of text built from several segments, each with its own size in sp and colour,
 * laid end to end and centred as a whole inside the sprite's bounds. Draw reads the caption, size
 * and colour arrays in parallel. It first measures every segment to find the total width, then
 * draws the segments from a running x position. Each segment is centred vertically using its own
 * font metrics. A static instance counter raised by the constructor and lowered by onDelete and
 * onFree decides when the class-wide soft-referenced bitmap list is recycled.
 */
package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.UIUtils;

//居中显示一行由多段不同字号、颜色组成的文字
public class CongratulationSprite extends GameSprite {

	//计数有多少个类实例
	private static int iInstances = 0;
	/**
	 * Bitmap slots shared by all instances of this class; soft references allow reclaiming under
	 * memory pressure, and entries are recycled once the instance count reaches zero.
	 */
	private static ArrayList<SoftReference<Bitmap>> gMedalBitmaps = new ArrayList<SoftReference<Bitmap>>();
	private Paint pt = new Paint();
	private Rect rc = new Rect();
	/**
	 * Parallel arrays: mCaptionSize[i] and mColor[i] style segment mCaption[i], so both need at
	 * least as many entries as mCaption.
	 */
	private String[] mCaption;
	private float[] mCaptionSize;
	private int[] mColor;
	private int mAlignStyle;
	/**
	 * 构造函数
	 * @param aTag 自定义的sprite的标签
	 * @param l 左上角x坐标
	 * @param t 左上角y坐标
	 * @param r 右下角x坐标
	 * @param b 右下角y坐标
	 * @param aRectCalcListener 有右下角x和y相对于某一个sprite的定位时，此值不为空。若没有定位，则为null
	 */
	public CongratulationSprite(int aTag, int l, int t, int r, int b,
			IGameSpriteRectCalcListener aRectCalcListener, String[] caption, float[] captionSize, int[] captionColor, int align) {
		super(aTag, l, t, r, b, aRectCalcListener);
		iInstances++;
		
		mCaption = caption;
		mCaptionSize = captionSize;
		mColor = captionColor;
		mAlignStyle = align;
	}

	/**
	 * Replaces text and styling together so the three arrays stay in step, then asks for a redraw.
	 */
	public void setCaption(String[] caption, float[] captionSize, int[] captionColor, int align) {
		mCaption = caption;
		mCaptionSize = captionSize;
		mColor = captionColor;
		mAlignStyle = align;
		needRedraw();
	}

	@Override
	public void Draw(Canvas c, Rect r) {
		if (!isIntersects(r))
			return;
		
		rc.set(left, top, right, bottom);
		c.save();
		c.clipRect(rc);
		
		// Each segment's own text size is set before measuring, because measureText uses the
		// paint's current size.
		float[] captionWidth = new float[mCaption.length];
		for (int i=0;i<mCaption.length;i++)
		{
			pt.setTextSize(UIUtils.sp2px(mCaptionSize[i]));
			captionWidth[i] = pt.measureText(mCaption[i]);
		}
		float captionTotalWidth = 0;
		for (int i=0;i<captionWidth.length;i++)
			captionTotalWidth += captionWidth[i];
		
		//居中
		float tl = left + (right - left - captionTotalWidth) / 2;

		// Starting x centres the whole line: in a 300 px wide sprite with segments 40, 60 and 100
		// px wide the total is 200, so drawing starts 50 px in and advances to 90 and then 150. A
		// line wider than the sprite starts left of it and is cut by the clip. With an empty array
		// nothing is drawn.
		for (int i=0;i<mCaption.length;i++)
		{
			pt.setColor(mColor[i]);
			pt.setStrokeWidth(1);
			pt.setTextSize(UIUtils.sp2px(mCaptionSize[i]));
			FontMetrics fontMetrics = pt.getFontMetrics();
			float fontWidth = fontMetrics.bottom - fontMetrics.top;
			// Segments of different sizes get different baselines, but each glyph box is centred
			// on the sprite's vertical midline.
			float newY = fontWidth/2 - fontMetrics.bottom;
			float titleTop = (bottom-top)/2 + newY;
			pt.setAntiAlias(true);
			
			// The paint's alignment is never set here and Paint defaults to left alignment, so tl
			// is the segment's left edge.
			c.drawText(mCaption[i], tl, top + titleTop, pt);
			tl += captionWidth[i];
		}
		c.restore();
		needRedraw();
	}

	/**
	 * Decodes idRes via the FS instance's Resources and inserts the result at index; an index
	 * beyond the list size makes ArrayList.add throw.
	 */
	private static void loadBitmap(int index, int idRes) {
		Bitmap bmp = BitmapFactory.decodeResource(
				FS.getInstance().getResources(), idRes);
		SoftReference<Bitmap> gMedalBitmap = new SoftReference<Bitmap>(bmp);
		gMedalBitmaps.add(index, gMedalBitmap);
	}

	/**
	 * Recycles every live cached bitmap and clears the references, leaving the slots in the list.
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
	 * Triggers loadBitmap when index is past the list end or the reference or its referent is
	 * missing; a recycled bitmap causes the slot to be unloaded and the lookup to recurse.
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
	 * Lowers the shared count, clamped at zero, recycles the cache for the last instance, and then
	 * notifies the action listener of the deletion.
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

	/**
	 * Performs the same release as onDelete but without telling the action listener.
	 */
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
