/*
 * Shows a web page as a toast ad and attaches banner ads to layouts. A single instance, built on
 * the first getADInstance call, inflates a layout whose WebView loads AD_URL when showAd runs and
 * the network is up. The page-finished callback schedules the toast on mHandler, which keeps
 * re-showing it while mShow holds and the time window lasts. hideAd and load errors post
 * HIDE_TOAST, which drops queued shows and cancels the toast. The static helpers share AD_URL and
 * one banner AdView across all callers.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.veldelin.image.christmas.R;

public class Advertisement {

	protected static final String TAG = "Advertisement";
	protected static final int MSG_SHOW_TOAST = 10000;
	protected static final int HIDE_TOAST = 10001;
	private Context mContext;
	private View mView;
	/**
	 * Static and overwritten by showAd(String), so getUrl and loadAdToWebview use whichever URL
	 * was passed last.
	 */
	public static String AD_URL = "http://ads.example/android/guanggao_xhdq.htm";
	private boolean mShow;
	protected boolean mLoadfinished;
	Toast mToast ;
	/**
	 * DURATION and DELAY are milliseconds: the toast first appears DELAY after the page finishes
	 * and is re-shown until DURATION past that moment.
	 */
	private static final int DURATION=3000;
	private static final int DELAY=2000;
	protected long mStartTime;
	private WebView mWebview;
	private static Advertisement mInstance = null;

	private static AdView adView;

	/**
	 * Make this singleton
	 * @param context
	 * @return
	 */
	public static synchronized Advertisement getADInstance(Context context) {
		// Synchronized, so threads racing on first use still get one instance; later calls ignore
		// their context and return the instance built from the first one.
		if (null == mInstance) {
			mInstance = new Advertisement(context);
		}
		return mInstance;
	}

	/**
	 * private constructor
	 * @param context
	 */
	private Advertisement(Context context) {
		mContext = context;

		mToast=new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = inflater.inflate(R.layout.ad_view, null, false);
		mWebview = (WebView) mView.findViewById(R.id.webView_ad);
		mWebview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadfinished=true;
				// mStartTime marks when the first show fires. A finish at time t gives mStartTime
				// t+2000 and a first show at t+2000, then re-shows every 500 ms while now minus
				// mStartTime is under 3000, ending near t+5000.
				mStartTime=System.currentTimeMillis()+DELAY;
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_TOAST, DELAY);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLoadfinished=false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mHandler.sendEmptyMessage(HIDE_TOAST);
			}

		});
		mToast.setView(mView);
		mToast.setDuration(Toast.LENGTH_SHORT);  
		mToast.setGravity(Gravity.BOTTOM, 0, 0);
	}

	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				// With mShow false the message is dropped without being rescheduled, which ends
				// the repeat loop.
				if (mShow) {
					mToast.show();
					long endTime=System.currentTimeMillis();
					if ((endTime-mStartTime)<DURATION) {
						mHandler.sendEmptyMessageDelayed(MSG_SHOW_TOAST,500);
					}else{
						mHandler.removeMessages(MSG_SHOW_TOAST);
						mToast.cancel();
					}
				}
				break;
			case HIDE_TOAST:
				// Removing queued shows before cancel keeps a pending MSG_SHOW_TOAST from bringing
				// the toast back.
				mHandler.removeMessages(MSG_SHOW_TOAST);
				mToast.cancel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示广告
	 */
	public void showAd(String url) {
		AD_URL = url;
		mLoadfinished=false;
		mShow=true;
		if (VeldelinConfig.isNetworkAvailable(mContext)&&mWebview!=null) {
			mWebview.loadUrl(AD_URL);
		}
	}
	
	/**
	 * 显示广告
	 */
	public void showAd() {
		mShow=true;
		if (VeldelinConfig.isNetworkAvailable(mContext)&&mWebview!=null) {
			mWebview.loadUrl(AD_URL);
		}
	}

	/**
	 * 消失广告
	 */
	public void hideAd() {
		mShow=false;
		mHandler.sendEmptyMessage(HIDE_TOAST);
	}
	
	public String getUrl() {
		return AD_URL;
	}

	public static void loadAdToWebview(Context context, WebView v) {
		// With ads off the view is hidden; with ads on but no network it is left as it was.
		if (VeldelinConfig.isShowAd) {
			if (VeldelinConfig.isNetworkAvailable(context)) {
				v.loadUrl(AD_URL);
				v.setVisibility(View.VISIBLE);
			}
		}else {
			Log.d("","No ad version!");
			v.setVisibility(View.GONE);
		}
		
	}
	
	public static void showGoogleAd(ViewGroup vp, Activity activity) {
		if (!VeldelinConfig.isShowAd) {
			return;
		}

		// The shared banner is detached from its previous parent before being added here, because
		// a view can have only one parent.
		if (adView != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
			vp.addView(adView);
		} else {
			// Create an ad.
			adView = new AdView(activity, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			// Add the adView to it
			vp.addView(adView);

			// Log the ad lifecycle events.
			adView.setAdListener(new AdListener() {
				@Override
				public void onDismissScreen(Ad ad) {
					Log.d(TAG, "onDismissScreen()");
				}

				@Override
				public void onFailedToReceiveAd(Ad ad,
						AdRequest.ErrorCode error) {
					Log.d(TAG, "onFailedToReceiveAd()");
				}

				@Override
				public void onLeaveApplication(Ad ad) {
					Log.d(TAG, "onLeaveApplication()");
				}

				@Override
				public void onPresentScreen(Ad ad) {
					Log.d(TAG, "onPresentScreen()");
				}

				@Override
				public void onReceiveAd(Ad ad) {
					Log.d(TAG, "onReceiveAd()");
				}

			});

			// Only a newly created banner gets a listener and a load request; a reused one keeps
			// whatever it already shows.
			AdRequest ar = new AdRequest();
			ar.setTesting(false);
			adView.loadAd(ar);
		}
	}
}
