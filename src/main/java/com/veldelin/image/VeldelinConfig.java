/*
 * Process-wide static settings and shared helpers: one Links and one AsyncImageLoader handed out
 * to every caller, feature flags, a connectivity check, an external storage check and a cached
 * image viewer width. Nothing here is synchronized, and the state lasts as long as the process.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.veldelin.image.net.AsyncImageLoader;
import com.veldelin.image.net.Links;

/**
 * VeldelinDao configuration and actual application data
 * 
 */
public class VeldelinConfig {

    private static Links mLinks = new Links();
    /**
     * Created once at class load, so every caller of getImageLoader shares this loader.
     */
    private static AsyncImageLoader mImageLoader = new AsyncImageLoader();

    public static boolean isShowFashionstyle = true;
    public static boolean isShowJoke=false;
    public static boolean isShowAd=false;

    /**
     * Zero means not yet measured; getImageViewerWidth fills it on first use.
     */
    private static int mScreenWidth = 0; 
   
    public static boolean mPrompted = false;
   
    private static boolean mNetInited=false;
    
    public static Links getNetworkLink() {
        return mLinks;
    }

    public static AsyncImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                isConnected = true;
            }
        }

        return isConnected;
    }

    public static boolean isSDCardAvailable() {
        String sdStatus = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the screen width scaled by the display density, minus 60;
     * the value is cached unless refresh is set.
     */
    public static int getImageViewerWidth(Activity activity, boolean refresh) {
        if (mScreenWidth == 0 || refresh) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width 480 at density 1.5 gives 720, minus 60 is 660; the cast truncates after the
            // multiply.
            mScreenWidth = (int) (activity.getWindowManager()
                    .getDefaultDisplay().getWidth() * dm.density) - 60;

            Log.d("", "screen width = " + mScreenWidth);
        }
        return mScreenWidth;
    }

}
