/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * not rebuilt. This banner view loads no ads: each request is reported to the listener as
 * NO_FILL.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** An empty banner of the given size. */
public class AdView extends View implements Ad {
	private final AdSize mSize;
	private AdListener mListener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		// The ad unit id is dropped here, while the SDK requests ads for it.
		mSize = size;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (mListener != null) {
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (mSize.width * density), (int) (mSize.height * density));
	}
}
