/*
 * Turns a centered Toast with a custom text layout into a loading indicator that stays up until
 * dismissed. show cancels the Advertisement toast, shows this one and starts a runnable on the
 * main looper that re-shows it every 500 ms; dismiss cancels the toast and removes that runnable.
 * It is created with new and a context rather than started as a screen.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.christmas.R;

public class CustomToast extends Activity{
	private Toast mToast = null;
	private Context mContext = null;
	private Handler mHandler = null;
	private TextView mtTextView = null;
	
	public CustomToast(Context context){
		mContext = context;
		// Bound to the main looper, so the repeat runs on the UI thread whichever thread calls
		// show.
		mHandler = new Handler(mContext.getMainLooper());
		mToast = new Toast(context);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.customtoast, null);
		mtTextView = (TextView)layout.findViewById(R.id.toast_text);
		mToast.setView(layout);
		mToast.setGravity(Gravity.CENTER, 0, 0);
	}
	
	public void setMessage(String str){
		mtTextView.setText(str);
	}
	
	public void show(){
		Advertisement.getADInstance(mContext).hideAd();
		mToast.show();
		mHandler.post(mToastThread);
	}
	
	public void dismiss(){
		mToast.cancel();
		// The runnable reposts itself, so without removeCallbacks the toast would keep reappearing
		// after cancel.
		mHandler.removeCallbacks(mToastThread);
	}
	
	// Re-shows the toast every 500 ms until dismissed
	private Runnable mToastThread = new Runnable(){

		@Override
		public void run() {
			mToast.show();
			mHandler.postDelayed(mToastThread, 500);
		}	
	};
}
