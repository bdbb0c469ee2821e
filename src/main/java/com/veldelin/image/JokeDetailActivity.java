/*
 * Shows one joke from the in-memory lists, picked by the list id and position in the intent. A
 * joke with no detail text shows its short content at once and starts a worker thread that fetches
 * the detail. The fetched text is posted back through mHandler, which stores it on the shared joke
 * and replaces the shown text, so a later visit needs no fetch.
 */
package com.veldelin.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Joke;

/**
 * Shows one joke of LaifudaoData.mJokeLists with its full text. A joke whose list holds only the
 * start of its text gets the rest from the server.
 */
public class JokeDetailActivity extends Activity {
	public static final String EXTRA_JOKE_LIST_ID = "jokelist_id";

	private Joke mJoke;
	private TextView mContent;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_detail);
		int listId = getIntent().getIntExtra(EXTRA_JOKE_LIST_ID, 0);
		int index = getIntent().getIntExtra("jokelist_index", 0);
		// The list id becomes the same decimal-string key that JokeListActivity uses, so id 3
		// reads list "3".
		mJoke = LaifudaoData.mJokeLists.get("" + listId).get(index);

		((TextView) findViewById(R.id.title)).setText(mJoke.title);
		((TextView) findViewById(R.id.author)).setText(getString(R.string.author) + mJoke.author);
		((TextView) findViewById(R.id.date)).setText(mJoke.date);
		mContent = (TextView) findViewById(R.id.content);
		if (mJoke.contentDetail == null || mJoke.contentDetail.length() == 0) {
			mContent.setText(mJoke.content);
			loadDetail();
		} else {
			mContent.setText(mJoke.contentDetail);
		}
	}

	private void loadDetail() {
		new Thread() {
			public void run() {
				final Joke detail = VeldelinConfig.getNetworkLink().getJokeDetail(mJoke);
				if (detail != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mJoke.contentDetail = detail.contentDetail;
							mContent.setText(detail.contentDetail);
						}
					});
				}
			}
		}.start();
	}
}
