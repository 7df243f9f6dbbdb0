package calbelia.mafamily.medalaward;

import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.util.AttributeSet;

import com.calbelia.mafamily.R;

/**
 * The medal award panel: a dark background, the light burst, the medal growing in, stars, the
 * congratulation line and two buttons. "查看勋章" accepts the medal, "知道了" closes.
 */
public class MedalPanelContainer extends ControlPanelView2D {

	/** Medal types are 0-based medal ids. */
	private static final String[] MEDAL_NAMES = { "铜牌勋章", "金牌勋章", "家庭勋章" };

	private static final int TAG_BKGND = 1, TAG_LIGHT = 2, TAG_MEDAL = 3, TAG_STAR = 4, TAG_TEXT = 5,
			TAG_CLOSE = 6, TAG_ACCEPT = 7;

	private int mMedalType = 2;
	private MedalAcceptListener mAcceptListener;
	private int mSoundId;

	public MedalPanelContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static String getMedalName(int medalType) {
		return medalType >= 0 && medalType < MEDAL_NAMES.length ? MEDAL_NAMES[medalType] : "勋章";
	}

	public void setMedalType(int medalType) {
		mMedalType = medalType;
	}

	public void setOnMedalAcceptListener(MedalAcceptListener listener) {
		mAcceptListener = listener;
	}

	@Override
	public void initSoundPool(SoundPool soundPool) {
		mSoundId = soundPool.load(getContext(), R.raw.medal_award, 1);
	}

	@Override
	public void onSoundPoolLoadComplete(int sampleId, int status) {
		if (status == 0 && sampleId == mSoundId) {
			playSound(sampleId, false, 1);
		}
	}

	@Override
	public void youCanDo() {
		for (int i = 0; i < mGameSprites.size(); i++) {
			mGameSprites.valueAt(i).freeMe();
		}
		mGameSprites.clear();
		int side = (int) (Math.min(mWidth, mHeight) * 0.6f);
		int l = (mWidth - side) / 2;
		int t = (int) (perH * 40) - side / 2;
		int r = l + side;
		int b = t + side;
		int m = side / 4;
		add(new MedalPanelBkgnd(TAG_BKGND, 0, 0, mWidth, mHeight, mRectCalcListener, 0xE0202830));
		add(new MedalLightSprite(TAG_LIGHT, l - m, t - m, r + m, b + m, mRectCalcListener));
		if (mMedalType == 0) {
			add(new MedalBronzeSprite(TAG_MEDAL, l, t, r, b, mRectCalcListener, 1));
		} else if (mMedalType == 1) {
			add(new MedalGoldSprite(TAG_MEDAL, l, t, r, b, mRectCalcListener, 1));
		} else {
			add(new MedalFamilySprite(TAG_MEDAL, l, t, r, b, mRectCalcListener, 1));
		}
		add(new MedalStarSprite(TAG_STAR, l, t, r, b, mRectCalcListener));
		add(new CongratulationSprite(TAG_TEXT, 0, (int) (perH * 68), mWidth, (int) (perH * 76), mRectCalcListener,
				new String[] { "恭喜您获得", getMedalName(mMedalType) }, new float[] { 18, 22 },
				new int[] { Color.WHITE, Color.YELLOW }, 0));
		add(new ButtonSprite(TAG_CLOSE, (int) (perW * 10), (int) (perH * 82), (int) (perW * 45), (int) (perH * 90),
				mRectCalcListener, "知道了", 16, Color.WHITE, Color.GRAY));
		add(new ButtonSprite(TAG_ACCEPT, (int) (perW * 55), (int) (perH * 82), (int) (perW * 90), (int) (perH * 90),
				mRectCalcListener, "查看勋章", 16, Color.WHITE, 0xFF0082FB));
	}

	private void add(GameSprite sprite) {
		sprite.setActionListener(spriteAction);
		mGameSprites.put(sprite.getTag(), sprite);
	}

	@Override
	public void onSpriteClick(GameSprite aSprite) {
		final int tag = aSprite.getTag();
		if ((tag == TAG_ACCEPT || tag == TAG_CLOSE) && mAcceptListener != null) {
			// Sprite clicks arrive on the drawing thread; the listener starts and finishes screens.
			post(new Runnable() {
				@Override
				public void run() {
					mAcceptListener.onAcceptMedal(mMedalType, tag == TAG_ACCEPT);
				}
			});
		}
	}

	@Override
	public void onSpriteDeleted(GameSprite aSprite) {
	}

	public interface MedalAcceptListener {
		void onAcceptMedal(int medalType, boolean accepted);
	}
}
