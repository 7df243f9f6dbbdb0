package calbelia.mafamily.medalaward;

import android.graphics.Rect;

/**
 * GameSprite uses getTag as the key of its above and below maps, so overlapping sprites need
 * distinct tags. GameSprite acts only on CONVERT_ME_DELETE; every other flag just causes redraws.
 */
public interface IGameSprite {

	/**
	 * 常量: 上层对象转换事件之更新
	 */
	public static final int CONVERT_ME_UPDATE = 0x01;
	/**
	 * 常量: 上层对象转换事件之删除
	 */
	public static final int CONVERT_ME_DELETE = 0x02;

	/**
	 * 取精灵对象对应的唯一标识
	 */
	int getTag();

	/**
	 * 取精灵对象的显示范围的左边界
	 */
	int getLeft();

	/**
	 * 取精灵对象的显示范围的右边界
	 */
	int getRight();

	/**
	 * 取精灵对象的显示范围的上边界
	 */
	int getTop();

	/**
	 * 取精灵对象的显示范围的下边界
	 */
	int getBottom();

	/**
	 * 通知精灵对象所在区域需要重绘
	 */
	void needRedraw();

	/**
	 * 通知精灵对象上层对象转换发生改变
	 * 
	 * @param changeFlag
	 * @param anotherSprite
	 */
	void onGameSpriteConvertMeChanged(int changeFlag, IGameSprite anotherSprite);

	/**
	 * 通知精灵对象我自己的某个下层对象已被删除
	 * 
	 * @param anotherSprite
	 */
	void onGameSpriteDeletedBelowMe(IGameSprite anotherSprite);

	/**
	 * 通知精灵对象某个下层对象转变为上层对象之前的预处理
	 * 
	 * @param anotherSprite
	 */
	void onGameSpriteBelowMe(IGameSprite anotherSprite);

	/**
	 * 通知精灵对象锦辉另一个对象转换为上层对象
	 * 
	 * @param anotherSprite
	 */
	void onGameSpriteConvertMe(IGameSprite anotherSprite);

	/**
	 * 是否跟另一个对象相交？
	 * 
	 * @param anotherSprite
	 */
	boolean isIntersects(IGameSprite anotherSprite);

	/**
	 * 是否跟指定的矩形相交？
	 * 
	 * @param rc
	 */
	boolean isIntersects(Rect rc);

	/**
	 * 是否被指定的矩形包含？
	 * 
	 * @param rc
	 */
	boolean isContains(Rect rc);
}
