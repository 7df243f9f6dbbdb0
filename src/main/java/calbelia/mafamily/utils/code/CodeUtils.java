package calbelia.mafamily.utils.code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import calbelia.mafamily.utils.SPUtils;

/**
 * "My code": the own uid as a barcode picture, which another phone scans to apply to this family.
 */
public class CodeUtils {

	private static CodeUtils instance;
	private static final int SIZE = 400;

	public static CodeUtils getInstance(Context context) {
		if (instance == null) {
			instance = new CodeUtils();
		}
		return instance;
	}

	public Bitmap qr_code(BarcodeFormat format) throws WriterException {
		BitMatrix m = new MultiFormatWriter().encode(SPUtils.getUID(), format, SIZE, SIZE);
		int w = m.getWidth();
		int h = m.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
