package calbelia.mafamily.utils;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import calbelia.mafamily.act.main.FS;

/**
 * Shows an image URI in an ImageView: "drawable://<id>" (FS.getImageUrl()) or a file path.
 */
public class ImageLoaderUtil {

	private static ImageLoaderUtil instance;

	public static ImageLoaderUtil getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtil();
		}
		return instance;
	}

	public void display(String uri, ImageView iv) {
		String drawable = FS.getInstance().getImageUrl();
		if (uri.startsWith(drawable)) {
			iv.setImageResource(Integer.parseInt(uri.substring(drawable.length())));
		} else {
			iv.setImageBitmap(BitmapFactory.decodeFile(uri));
		}
	}
}
