package com.valdano.android.adobe.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for downloading and caching images from WEB. The result is delivered through an
 * {@link ImageLoadedListener} supplied by the caller.
 *
 */
public class TvePickerWebImageProvider {
    private static final String TAG = TvePickerWebImageProvider.class.getSimpleName();
    private static TvePickerWebImageProvider instance = null;
    // cache of downloaded bitmaps keyed by MVPD name
    private static Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * Get singleton instance of TvePickerWebImageProvider
     * @return Single instance
     */
    public static TvePickerWebImageProvider getInstance() {
        // Created lazily without locking. The bitmap cache is static, so every instance shares it.
        if (instance == null) {
            instance = new TvePickerWebImageProvider();
        }
        return instance;
    }

    private TvePickerWebImageProvider() {
    }

    /**
     * Download image and deliver the bitmap through the listener
     * @param url The URL of the image to download
     * @param mvpdName The name of mvpd against which the image is to be downloaded
     * @param imageLoadedListener The registered listener which will be called once the image is loaded, or with null on failure
     */
    public void drawableFromUrl(final String url, final String mvpdName, final ImageLoadedListener imageLoadedListener) {
        // first check the cache before diving into a bitmap download.
        if (bitmapCache.containsKey(mvpdName)) {
            SoftReference<Bitmap> ref = bitmapCache.get(mvpdName);
            // The collector may have cleared the soft reference. A cleared entry falls through to
            // a fresh download.
            Bitmap providerImage = ref.get();
            if (providerImage != null) {
                // On a cache hit the listener runs synchronously on the caller's thread. After a
                // download it runs on the worker thread.
                imageLoadedListener.imageLoaded(providerImage);
                return;
            }
        }
        // download time
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode. That null is still
                    // cached and delivered, and the next call downloads again.
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
                    is.close();
                    // Keyed by mvpdName, not url, so a later call with another url for the same
                    // name gets this bitmap.
                    bitmapCache.put(mvpdName, new SoftReference<Bitmap>(bitmap));
                    imageLoadedListener.imageLoaded(bitmap);
                } catch (Exception e) {
                    // Any exception, such as a malformed URL or an I/O error, reaches the listener
                    // as null.
                    Log.v(TAG, "downloading failed " + url + "|" + mvpdName);
                    imageLoadedListener.imageLoaded(null);
                }
            }
        }.start();
    }

    /**
     * Interface for receiving the image once completed downloading
     */
    public interface ImageLoadedListener {
        /**
         * Callback of downloaded image
         * @param b A Bitmap instance of downloaded image
         */
        public void imageLoaded(Bitmap b);
    }
}
