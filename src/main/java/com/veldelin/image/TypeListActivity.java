/*
 * Lists joke or picture categories, picked by the "type" intent extra, and opens the matching list
 * screen for a tapped row. Fetched lists are kept in a static map keyed by that extra, so later
 * instances in the same process show them at once. Otherwise a CustomToast is shown while a
 * background thread fetches from the network, and MSG_DATA_LOADED on the main thread sets the
 * adapter and dismisses the toast.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Type;

import java.util.Hashtable;
import java.util.List;

public class TypeListActivity extends Activity implements AdapterView.OnItemClickListener {
	protected static final String TAG = "TypeListActivity";
	protected static final int MSG_DATA_LOADED = 10000;
	public static String TYPE_JOKE = "joke";
	public static String TYPE_IMAGE = "picture";
	public static String EXTRA_TYPE = "type";
	/**
	 * Keyed by "joke" or "picture"; only non-empty fetch results are stored, so a failed fetch is
	 * tried again by the next instance.
	 */
	private static Hashtable<String, List<Type>> mTypeList = new Hashtable<String, List<Type>>();
	ListView mListView;
	CustomToast mToast;
	List<Type> mList;
	TextView windowTitle;
	private String mType;
	/**
	 * Created on the main thread as a field, so handleMessage runs there and may touch the
	 * ListView. With no list it leaves the view empty and only dismisses the toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOADED:
				if (mList != null) {
					mListView.setAdapter(new TypeListAdapter(
							TypeListActivity.this, mList));
				}
				if (mToast != null) {
					mToast.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_list);
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		mListView = (ListView) findViewById(R.id.listview);
		windowTitle = (TextView) findViewById(R.id.window_title);
		if (mType.equals(TYPE_JOKE)) {
			windowTitle.setText(getString(R.string.type_joke));
		} else if (mType.equals(TYPE_IMAGE)) {
			windowTitle.setText(getString(R.string.type_picture));
		}

		mListView.setDivider(getResources()
				.getDrawable(R.drawable.listview_devider));
		mListView.setDividerHeight(2);
		mListView.setBackgroundColor(getResources().getColor(
				R.color.listview_bg));
		mListView.setCacheColorHint(0); // 去除滚动拖动时的黑色背景
		mListView.setOnItemClickListener(this);
		if (mType != null) {
			mList = mTypeList.get(mType);
			if (mList == null) {
				this.loadTypeList(mType);
			} else {
				mHandler.sendEmptyMessage(MSG_DATA_LOADED);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the progress toast so it does not outlive the visible screen; the fetch thread
		// keeps running.
		if (mToast != null) {
			mToast.dismiss();
		}
	}

	private void loadTypeList(final String type) {

		mToast = new CustomToast(this);
		mToast.show();
		Thread thread = new Thread() {
			public void run() {
				List<Type> types = null;
				if (mType.equals(TYPE_JOKE)) {
					types = VeldelinConfig.getNetworkLink().getJokeTypeList();

				} else if (mType.equals(TYPE_IMAGE)) {
					types = VeldelinConfig.getNetworkLink().getPictureTypeList();
				}
				if (types != null && types.size() > 0) {
					mList = types;
					mTypeList.put(mType, mList);

					for (Type t : types) {
						Log.d(TAG, "" + t);
					}
				}
				// Sent even when the fetch returned nothing, so the progress toast still gets
				// dismissed.
				mHandler.sendEmptyMessage(MSG_DATA_LOADED);
			}

		};
		thread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Passes only the category id and name; rows in any other mode do nothing.
		if (mType.equals(TYPE_JOKE)) {
			intent = new Intent(this, JokeListActivity.class);
			intent.putExtra("type_id", mList.get(position).typeID);
			intent.putExtra("type_name", mList.get(position).typeName);
		} else if (mType.equals(TYPE_IMAGE)) {
			intent = new Intent(this, ImageListActivity.class);
			intent.putExtra("type_id", mList.get(position).typeID);
			intent.putExtra("type_name", mList.get(position).typeName);
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

}
