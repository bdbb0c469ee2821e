/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * not rebuilt. Only the members that Advertisement calls are here.
 */
package com.google.ads;

/** One request for an ad. */
public class AdRequest {
	/** Why no ad came. */
	public enum ErrorCode {
		NO_FILL
	}

	private boolean mTesting;

	public void setTesting(boolean testing) {
		// Kept but never read, unlike the SDK.
		mTesting = testing;
	}
}
