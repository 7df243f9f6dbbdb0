/*
 * In-memory map from path to a soft-referenced Bitmap, so the VM may reclaim bitmaps under memory
 * pressure and a get can return null even after an add. clear drops the map entirely, and the
 * other methods recreate it lazily. Nothing is synchronized, so the HashMap suits a single thread.
 */
package calbelia.mafamily.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
    HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    
    public Bitmap getBitmapFromCache(String path) {
        if(cache == null)
        {
                cache   = new HashMap<String, SoftReference<Bitmap>>();
        }
        
        Bitmap img = null;
        SoftReference<Bitmap> softRef = cache.get(path);
        
        if (softRef == null)
        {
                return img;
        }
        // Null once the GC has cleared the bitmap; the stale entry stays in the map.
        img = softRef.get();
        if (img == null)
        {
                return img;
        }
        return img;
    }
    
    public boolean addBitmap(String path, Bitmap bitmap) {
            if (path == null || bitmap == null) 
            {
                    return false;
            }
            
            if(cache == null)
            {
                cache   = new HashMap<String, SoftReference<Bitmap>>();
            }
            SoftReference<Bitmap> softBmp = new SoftReference<Bitmap>(bitmap);
            // Adding the same path again replaces the previous entry.
            cache.put(path, softBmp);
            return true;
    }
    
    public Bitmap delBitmap(String path) {
        if(path == null || cache == null)
        {
            return null;
        }
        Bitmap bmp = null;
        SoftReference<Bitmap> softBmp = cache.remove(path);
        if (softBmp != null)
        {
                bmp = softBmp.get();
        }
        return bmp;
    }
    
    public boolean clear() {
        if (cache != null) 
        {
                cache.clear();
                // Setting the map to null is why every other method checks for null before use.
                cache   = null;
        }
        return true;
    }
}
