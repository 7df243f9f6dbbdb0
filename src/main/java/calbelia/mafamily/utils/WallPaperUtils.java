package calbelia.mafamily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calbelia.mafamily.R;
import com.melvador.java.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;

import calbelia.mafamily.act.main.FS;

/**
 * The lock-screen wallpaper: a built-in picture or a picked photo, kept as one image file that the
 * lock screen shows (getImageFile()).
 */
public class WallPaperUtils {

	public static int[] WallPaperIds = { R.drawable.bg_pull_lock1, R.drawable.bg_pull_lock2,
			R.drawable.bg_pull_lock3 };

	public static File getImageFile() {
		return new File(FS.getInstance().getFilesDir(), "wallpaper.png");
	}

	public static void removeImageFiles() {
		getImageFile().delete();
	}

	/** Marks today as the day the wallpaper was stored. */
	public static void setImageDate() {
		SPUtils.setImageDate(TimeUtils.getToDayDate());
	}

	public static void storeImages(Context context, int resId) {
		save(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	public static void storeImages(Context context, String path) {
		save(BitmapFactory.decodeFile(path));
	}

	/** Stores the chosen wallpaper again when its file is gone. */
	public static void restoreImages() {
		if (getImageFile().exists()) {
			return;
		}
		if (SPUtils.getWallPaperType() == 1) {
			storeImages(FS.getInstance(), SPUtils.getWallPaperPath());
		} else {
			storeImages(FS.getInstance(), WallPaperIds[SPUtils.getWallPaperPosition() % WallPaperIds.length]);
		}
	}

	private static void save(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(getImageFile());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}
}
