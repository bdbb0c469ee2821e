/*
 * Loads drawables by URL, starting one new thread for each miss, and keeps them in a map of soft
 * references keyed by URL, so the system can clear them when memory runs short. loadDrawable
 * answers from the cache at once. On a miss it returns null and later calls the callback on the
 * main looper with the drawable, or null if the load failed. Worker threads write the map while
 * callers read it, so every access locks on the map itself.
 */
package com.veldelin.image.net;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images off the main thread and keeps them in a memory cache that the system may reclaim.
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * Returns the cached drawable at once. Otherwise returns null, loads the image on a worker
	 * thread and hands it, or null when the load failed, to the callback on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		synchronized (mImageCache) {
			SoftReference<Drawable> ref = mImageCache.get(imageUrl);
			// A reference that has been cleared counts as a miss, so the image loads again and its
			// entry is replaced.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// Failed loads are not cached, so the next call for the same URL tries again.
				if (drawable != null) {
					synchronized (mImageCache) {
						mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, url);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
