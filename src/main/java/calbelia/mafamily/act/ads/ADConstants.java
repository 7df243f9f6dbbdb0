package calbelia.mafamily.act.ads;

import calbelia.mafamily.utils.SPUtils;

/**
 * Whether the splash ad shows: the stored choice (SPUtils), none until one is stored.
 */
public class ADConstants {

	public static boolean getIsShowAD() {
		return SPUtils.getIsShowAD();
	}
}
