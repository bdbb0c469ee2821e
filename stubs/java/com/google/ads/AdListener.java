/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * not rebuilt. Only the members that Advertisement calls are here.
 */
package com.google.ads;

/** Told what became of an ad request. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
