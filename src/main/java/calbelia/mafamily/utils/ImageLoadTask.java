/*
 * Loads a mall goods image off the main thread through CoinMallUtils. It then shows the image in
 * the adapter's ViewHolder and saves it under the name from getImgName. Arguments must be passed
 * as holder, URL String, Integer, in that order.
 */
package calbelia.mafamily.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import calbelia.mafamily.adapter.MallGoodsAdapter;

/**
 * 下载网络图片的异步类
 *
 *
 */
public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

    private MallGoodsAdapter.ViewHolder mHolder;

    private String url;

    public ImageLoadTask() {
    }

    @Override
    protected Bitmap doInBackground(Object... obj) {
        // The casts throw ClassCastException if execute gets the arguments in another order or
        // type.
        mHolder = (MallGoodsAdapter.ViewHolder) obj[0];
        url = (String) obj[1];
        int pos = (Integer) obj[2];
        return CoinMallUtils.getInstance().loadImage(url);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            // onPostExecute runs on the main thread, so the view can be set here; the save below
            // also runs on the main thread.
            mHolder.iv_coinmall_goodsicon.setImageBitmap(result);
            String name = CoinMallUtils.getInstance().getImgName(url);
            if (!TextUtils.isEmpty(name)) {
                CoinMallUtils.getInstance().saveImgToSD(name, result);
            }
        }
    }

}
