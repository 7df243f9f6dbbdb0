package calbelia.mafamily.utils;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows an image URI in an ImageView: "drawable://<id>" (FS.getImageUrl()) or a file path.
 */
public class ImageLoaderUtil {

	private static final String DRAWABLE = "drawable://";
	private static ImageLoaderUtil instance;

	public static ImageLoaderUtil getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtil();
		}
		return instance;
	}

	public void display(String uri, ImageView iv) {
		if (uri.startsWith(DRAWABLE)) {
			iv.setImageResource(Integer.parseInt(uri.substring(DRAWABLE.length())));
		} else {
			iv.setImageBitmap(BitmapFactory.decodeFile(uri));
		}
	}
}
