/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * not rebuilt. Only the members that Advertisement calls are here.
 */
package com.google.ads;

/** The size of a banner, in dp. */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
