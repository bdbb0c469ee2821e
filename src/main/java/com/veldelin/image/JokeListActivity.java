/*
 * Shows the jokes of one type in a ListView backed by the shared list in LaifudaoData.mJokeLists,
 * so loaded jokes stay for the detail screen and for later visits. Opening with an empty list, or
 * tapping the footer, runs loadJokeList. Its worker thread fetches one page, writes it to the
 * jokelist table and sends it to mHandler. mHandler shows a loading toast first, then appends the
 * unseen jokes and works out the next page. mNextPage and mAllLoaded are written only on the main
 * thread.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.christmas.R;
import com.veldelin.image.db.JokeDB;
import com.veldelin.image.db.JokeListTable;
import com.veldelin.image.model.Joke;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the jokes of one category, newest page first. The footer loads the next older page. The
 * jokes are kept in LaifudaoData.mJokeLists and in the jokelist table.
 */
public class JokeListActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	public final static String EXTRA_TYPE_ID = "type_id";
	public final static String EXTRA_TYPE_NAME = "type_name";
	public final static String EXTRA_TYPE_INFO = "type_info";

	/**
	 * Message codes that the worker thread sends to mHandler.
	 */
	protected static final int MSG_START_LOADING = 9999;
	protected static final int MSG_DATA_LOADED = 10000;

	private int mTypeID;
	private List<Joke> mJokeList;
	/** The page to load next; 0 asks the server for its newest page. */
	private int mNextPage = 0;
	/**
	 * Set once the page just loaded, or the page of the last remembered joke, was 1 or less; after
	 * that the footer only shows a toast.
	 */
	private boolean mAllLoaded = false;
	private ListView mListView;
	private View mFootView;
	private JokeListAdapter mAdapter;
	private CustomToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_list);
		mTypeID = getIntent().getIntExtra(EXTRA_TYPE_ID, 1);
		((TextView) findViewById(R.id.window_title)).setText(getIntent().getStringExtra(
				EXTRA_TYPE_NAME));
		((TextView) findViewById(R.id.type_info)).setText(getIntent().getStringExtra(
				EXTRA_TYPE_INFO));

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setDivider(getResources().getDrawable(R.drawable.home_line));
		mListView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		// A transparent cache hint keeps the list's own background colour visible while it
		// scrolls.
		mListView.setCacheColorHint(0);
		mFootView = LayoutInflater.from(this).inflate(R.layout.list_foot_add_more, null);
		mFootView.setOnClickListener(this);
		mListView.addFooterView(mFootView);
		mListView.setOnItemClickListener(this);

		// The list in memory is shared per type id, as the picture lists are.
		mJokeList = LaifudaoData.mJokeLists.get("" + mTypeID);
		if (mJokeList == null) {
			mJokeList = new ArrayList<Joke>();
			LaifudaoData.mJokeLists.put("" + mTypeID, mJokeList);
		}
		mAdapter = new JokeListAdapter(this, mJokeList);
		mListView.setAdapter(mAdapter);
		if (mJokeList.size() == 0) {
			loadJokeList();
		} else if (mJokeList.get(mJokeList.size() - 1).currentPage > 0) {
			// A list from memory goes on below the page of its last joke.
			mNextPage = mJokeList.get(mJokeList.size() - 1).currentPage - 1;
			mAllLoaded = mNextPage <= 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mToast != null) {
			mToast.dismiss();
		}
	}

	/**
	 * Fetches the next page on a worker thread and keeps it in the jokelist table. The list itself
	 * is changed on the main thread, where the adapter reads it.
	 */
	private void loadJokeList() {
		if (mAllLoaded) {
			Toast.makeText(this, getString(R.string.load_all_pages), Toast.LENGTH_SHORT).show();
			return;
		}
		// The page is copied, so the thread asks for the page as it stood at the call even if
		// mNextPage changes meanwhile.
		final int page = mNextPage;
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_START_LOADING);
				List<Joke> list = VeldelinConfig.getNetworkLink().getJokeList(mTypeID, page);
				if (list.size() > 0) {
					JokeDB db = new JokeDB(JokeListActivity.this);
					JokeListTable table = new JokeListTable(db.getDatabase());
					for (Joke joke : list) {
						table.insert(joke);
					}
					db.close();
				}
				// The page is sent back even when it is empty, so the handler can dismiss the
				// toast and report the error.
				mHandler.obtainMessage(MSG_DATA_LOADED, list).sendToTarget();
			}
		}.start();
	}

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_LOADING:
				if (mToast == null) {
					mToast = new CustomToast(JokeListActivity.this);
				}
				mToast.show();
				break;

			case MSG_DATA_LOADED:
				if (mToast != null) {
					mToast.dismiss();
				}
				List<Joke> list = (List<Joke>) msg.obj;
				if (list.size() == 0) {
					Toast.makeText(JokeListActivity.this, getString(R.string.load_data_error),
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The list comes newest first, so its first joke tells the page just loaded.
				mNextPage = list.get(0).currentPage - 1;
				mAllLoaded = mNextPage <= 0;
				for (Joke joke : list) {
					// contains goes by Joke's equals, so a joke that matches one already in the
					// list is skipped rather than shown twice.
					if (!mJokeList.contains(joke)) {
						mJokeList.add(joke);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mFootView) {
			loadJokeList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, JokeDetailActivity.class);
		intent.putExtra(JokeDetailActivity.EXTRA_JOKE_LIST_ID, mTypeID);
		intent.putExtra("jokelist_index", position);
		startActivity(intent);
	}
}
