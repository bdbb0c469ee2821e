/*
 * Maps each picture URL to one file in PictureView.CACHE_PATH and downloads into that file only
 * when it does not exist yet.
 */
package com.veldelin.image.net;

import com.veldelin.image.PictureView;
import com.veldelin.image.util.FileIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps downloaded pictures in PictureView.CACHE_PATH, one file per address.
 */
public class ImageHelper {

	/**
	 * The cached copy of the picture at this address, or null when there is none.
	 */
	public static File checkCacheFile(URL url) {
		File file = getCacheFile(url);
		return file.exists() ? file : null;
	}

	/**
	 * Downloads the picture into the cache, unless it is there already, and returns the file.
	 */
	public static File generateImageFile(URL url) throws IOException {
		File file = getCacheFile(url);
		if (file.exists()) {
			return file;
		}
		// Creates the cache folder on first use.
		file.getParentFile().mkdirs();
		InputStream in = url.openStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				FileIO.copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	private static File getCacheFile(URL url) {
		return new File(PictureView.CACHE_PATH, url.toString().replaceAll("[^\\w.]", "_"));
	}
}
