/*
 * Menu helpers for the picture screens: one empties the picture cache folder and one opens the hot
 * list.
 */
package com.veldelin.image.util;

import android.app.Activity;
import android.content.Intent;

import com.veldelin.image.ImageListActivity;
import com.veldelin.image.PictureView;
import com.veldelin.image.christmas.R;

import java.io.File;

public class PictureHelper {

	/**
	 * Deletes the files in the picture cache.
	 */
	public static void clearCache() {
		File[] files = new File(PictureView.CACHE_PATH).listFiles();
		// listFiles gives null when the folder is missing or cannot be read, and then there is
		// nothing to delete.
		if (files != null) {
			for (File f : files) {
				// A failed delete is ignored, and the file stays.
				f.delete();
			}
		}
	}

	/**
	 * Opens the hot list, type id -2.
	 */
	public static void goToHot(Activity activity) {
		Intent intent = new Intent(activity, ImageListActivity.class);
		intent.putExtra(ImageListActivity.EXTRA_TYPE_ID, -2);
		intent.putExtra(ImageListActivity.EXTRA_TYPE_NAME, activity.getString(R.string.hot));
		intent.putExtra("type_info", activity.getString(R.string.hot));
		activity.startActivity(intent);
	}
}
