/*
 * Splash screen that locks the orientation it started in and shows a full-screen layout. It also
 * starts a background thread that loads jokes. After two seconds it opens TypeGridActivity, with
 * the type extra chosen by VeldelinConfig.isShowJoke, and finishes itself. onDestroy drops the
 * pending start, so leaving early opens nothing.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.veldelin.image.christmas.R;
import com.veldelin.image.util.JokeHelper;

public class LaunchActivity extends Activity {
	private static int SHOW_TIME = 2000;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locking to the current orientation keeps a rotation from recreating the activity while
		// the splash is showing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		} else { 
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		} 
		setContentView(R.layout.full_screen);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LaunchActivity.this, TypeGridActivity.class);
				// VeldelinConfig.isShowJoke decides whether the grid starts with jokes or images.
				if (VeldelinConfig.isShowJoke) {
					intent.putExtra(TypeListActivity.EXTRA_TYPE,
							TypeListActivity.TYPE_JOKE);

				} else {
					intent.putExtra(TypeListActivity.EXTRA_TYPE,
							TypeListActivity.TYPE_IMAGE);

				}
				startActivity(intent);	
				LaunchActivity.this.finish();
			}

		}, SHOW_TIME);		
		// Loading runs alongside the two-second delay and nothing waits on the thread, so the grid
		// can open before it ends.
		loadJokeList();

	}

	@Override
	protected void onDestroy() {
		// Leaving during the splash cancels the delayed start of the grid.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void loadJokeList() {

		Thread t = new Thread() {
			@Override
			public void run() {
				Log.w("Launch", "Launch start^");
				long start = System.currentTimeMillis();
				JokeHelper.autoLoadJokes(LaunchActivity.this);

				long end = System.currentTimeMillis();
				// Integer division logs whole seconds; 2500 ms logs 2.
				Log.w("Launch", "Load finished, time cost = " + (end - start)
						/ 1000);
			}
		};
		t.start();
	}

}
