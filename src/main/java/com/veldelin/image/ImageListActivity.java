/*
 * Shows the pictures of one category in a grid, pages them in from the network and persists what
 * was loaded. onCreate reuses the list cached in LaifudaoData.mImageLists or starts loadImageList,
 * whose worker thread finds the category's Type in initType, fetches pages and posts each batch to
 * mHandler, which appends it and builds or refreshes the ImageListAdapter. The page cursor, the
 * newest seen item id and the scroll index are kept in default SharedPreferences per category id,
 * and onDestroy rewrites the category's database rows from the in-memory list when it changed.
 * Taps open a picture, follow an ad link or load the next page from the footer cell.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.db.JokeDB;
import com.veldelin.image.db.TempImageListTable;
import com.veldelin.image.model.Picture;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.JokeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageListActivity extends Activity implements OnItemClickListener {

	/** Image list type unique id */
	public final static String EXTRA_TYPE_ID = "type_id";

	/** Image list type name */
	public final static String EXTRA_TYPE_NAME = "type_name";

	/**
	 * Category id from the intent, 1 when absent. Positive ids get the footer tap and the extra
	 * menu entries; -2 fetches one page per load and its adapter has no footer.
	 */
	private int mTypeID = 1;

	/**
	 * The same list object is stored in LaifudaoData.mImageLists under the id as a string and
	 * handed to the adapter, so additions show after notifyDataSetChanged and are found again when
	 * the category is reopened while the cache holds it.
	 */
	List<Picture> mImageList;

	SharedPreferences mPref;

	/**
	 * One editor for the activity's lifetime: scroll indexes are put into it as the grid moves and
	 * reach storage only when onPause commits.
	 */
	Editor mEditor;

	private Type mType;

	private String mName;

	private ImageListAdapter mAdapter;

	/**
	 * Static, so the database rewrite of one closing instance finishes before another instance's
	 * delete-then-insert starts.
	 */
	private static Object saveLock = new Object();

	/**
	 * Set when items are added; without it saveCurrentList leaves the database rows untouched.
	 */
	private boolean mModified = false;

	/**
	 * True from the start of a load until MSG_DATA_LOADED is handled; loadImageList returns early
	 * while it is set.
	 */
	private boolean mLoading = false;

	CustomToast mToast;

	GridView mGridView;

	TextView windowTitle;

	private static final int MENU_ID_UPLOAD = Menu.FIRST;

	private static final int MENU_ID_APP_SUGGEST = Menu.FIRST + 1;

	private static final int MENU_SEARCH = Menu.FIRST + 2;

	private static final int MENU_GET_NEW = Menu.FIRST + 3;

	private static final int MENU_DELETE = Menu.FIRST + 4;

	private static final int MENU_REFRESH = Menu.FIRST + 5;

	/**
	 * Message codes for mHandler: show the loading toast, finish a load, and suggest clearing a
	 * long list.
	 */
	protected static final int MSG_START_LOADING = 9999;

	protected static final int MSG_DATA_LOADED = 10000;

	protected static final int MSG_DATA_TOO_MUCH = 10001;

	private static final String TAG = "ImageListActivity";

	/**
	 * Key prefix for the saved first visible grid index, followed by the category id, e.g.
	 * scroll_3.
	 */
	private static final String PREF_SCROLL_INDEX = "scroll_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = mPref.edit();
		setContentView(R.layout.image_list);
		mTypeID = getIntent().getIntExtra(EXTRA_TYPE_ID, 1);
		mName = getIntent().getStringExtra(EXTRA_TYPE_NAME);

		// A list left in the process-wide cache by an earlier visit skips the network.
		mImageList = LaifudaoData.mImageLists.get("" + mTypeID);
		initUI();
		if (mImageList == null || mImageList.size() == 0) {
			mImageList = new ArrayList<Picture>();
			// An empty category starts with two pages.
			loadImageList(2, false);
		} else {
			// The cached list still goes through the handler so the adapter and scroll position
			// are set up the same way as after a load.
			mHandler.sendEmptyMessage(MSG_DATA_LOADED);
		}
	}

	private void initUI() {
		mGridView = (GridView) findViewById(R.id.image_gridview);
		windowTitle = (TextView) findViewById(R.id.window_title);
		windowTitle.setText(mName);
		mGridView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Called on every scroll step; it only updates the in-memory editor, and onPause
				// commits.
				saveScroolState(firstVisibleItem);
			}
		});
	}

	private void saveScroolState(int firstVisibleItem) {
		mEditor.putInt(PREF_SCROLL_INDEX + mTypeID, firstVisibleItem);
	}

	/**
	 * Restores the saved first visible index only if the list is long enough; e.g. a saved 30 with
	 * 25 items resets the key to 0 instead of selecting past the end.
	 */
	private void initScroolState() {
		int index = mPref.getInt(PREF_SCROLL_INDEX + mTypeID, 0);
		if (mImageList != null && mImageList.size() > index) {
			mGridView.setSelection(index);
			mGridView.invalidate();
		} else {
			mEditor.putInt(PREF_SCROLL_INDEX + mTypeID, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.layout_ad);
		Advertisement.showGoogleAd(adLayout, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mToast != null) {
			mToast.dismiss();
		}
		if (mEditor != null) {
			// Commits every scroll index put since the last pause.
			mEditor.commit();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The thread started here keeps its own reference to this activity and its list after
		// destruction.
		saveCurrentList();
		super.onDestroy();
	}

	/**
	 * Writes on a background thread so closing the screen does not wait for the database.
	 */
	private void saveCurrentList() {
		new Thread() {
			public void run() {
				synchronized (saveLock) {
					if (mModified && mTypeID > 0) {
						JokeDB db = new JokeDB(ImageListActivity.this);
						TempImageListTable table = new TempImageListTable(db.getDatabase());
						// Deleting then inserting makes the stored rows for this category match
						// the in-memory list.
						table.deleteAll(mTypeID);
						table.insert(mImageList);
						db.close();
					}
				}
			}
		}.start();
	}

	/**
	 * Loads one page, or with refresh pulls items newer than the saved latest id.
	 */
	private void loadImageList(boolean refresh) {
		loadImageList(1, refresh);
	}

	/**
	 * One load runs at a time: a tap while pages are loading is ignored. Pages are fetched on a
	 * worker thread and added to mImageList on the main thread, where the adapter reads it.
	 */
	private synchronized void loadImageList(final int page, final boolean refresh) {
		if (mLoading) {
			return;
		}
		mLoading = true;
		final Thread thread = new Thread() {
			public void run() {
				// Runs on the worker thread, so the toast and all list changes go through mHandler
				// on the main thread.
				mHandler.sendEmptyMessage(MSG_START_LOADING);
				// May block until the category list is loaded; see initType.
				initType();
				if (mType == null) {
					// Unknown category: finishing the load still clears mLoading and hides the
					// toast.
					mHandler.sendEmptyMessage(MSG_DATA_LOADED);
				} else {
					if (!refresh) {
						// Walks pages downward from mType.currentPage, at most page fetches and
						// never below page 1; e.g. page 2 with currentPage 7 fetches 7 and 6 and
						// leaves 5 saved.
						main_loop: for (int i = 0; i < page && mType.currentPage > 0; i++) {
							final List<Picture> list = VeldelinConfig.getNetworkLink().getPictureList(mType.typeID, mType.currentPage);
							if (list != null && list.size() > 0) {
								// Only a non-empty page moves the cursor, so a failed fetch is
								// retried on the next load while still counting toward this loop's
								// limit.
								mType.currentPage--;
								saveCurrentPage();
								// With no reference id yet, the first item of the first page
								// loaded becomes the point where a later refresh stops.
								if (getLatestItemID() == 0) {
									saveLatestItemID(list.get(0).id);
								}
								// The list is changed on the main thread, where the adapter reads
								// it.
								mHandler.post(new Runnable() {
									public void run() {
										mImageList.addAll(list);
										mModified = true;
										LaifudaoData.mImageLists.put("" + mTypeID, mImageList);
										// Every page that leaves the list at 50 or more items
										// posts MSG_DATA_TOO_MUCH. The dialog itself is gated by
										// VeldelinConfig.mPrompted and the user setting.
										if (mImageList.size() >= 50) {
											mHandler.sendEmptyMessage(MSG_DATA_TOO_MUCH);
										}
									}
								});
							}
							// Category -2 gets one fetch per load whatever page asks for.
							if (mType.typeID == -2) {
								break main_loop;
							}
						}
					} else {
						getLatestItemsFromNet(mType);
					}
					// Sent after the batches were posted, so the main looper runs every addAll
					// before this message rebuilds or notifies the adapter.
					mHandler.sendEmptyMessage(MSG_DATA_LOADED);
				}
			}
		};
		thread.start();
	}

	/**
	 * Created with the activity on the main thread, so it binds to the main looper; every message
	 * and post here runs there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_LOADING:
				if (mToast == null) {
					mToast = new CustomToast(ImageListActivity.this);
				}
				mToast.show();
				break;

			case MSG_DATA_LOADED:
				// Clears the guard that loadImageList checks, allowing the next load.
				mLoading = false;
				if (mToast != null) {
					mToast.dismiss();
				}
				if (mImageList != null && mImageList.size() > 0) {
					// The first non-empty load creates the adapter over mImageList and restores
					// the saved scroll index; later loads only notify it.
					if (mAdapter == null) {
						mAdapter = new ImageListAdapter(ImageListActivity.this, mImageList, mTypeID != -2);
						mGridView.setAdapter(mAdapter);
						initScroolState();
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}

				break;

			case MSG_DATA_TOO_MUCH:
				createDeleteSuggestDialog();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Shows the too-much-data dialog only while VeldelinConfig.mPrompted is unset and the user
	 * setting allows it.
	 */
	protected void createDeleteSuggestDialog() {
		if (!VeldelinConfig.mPrompted && VeldelinSettings.isDataLongPrompt(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ImageListActivity.this);
			builder.setTitle(getString(R.string.delete_data_prompt));

			builder.setMessage(getString(R.string.msg_data_too_much));

			builder.setPositiveButton(getString(R.string.no_more_prompt), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button turns the prompt off in the settings.
					VeldelinSettings.enableDataLongPrompt(ImageListActivity.this, false);
				}
			});
			builder.setNegativeButton(getString(R.string.got_it), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.show();
			VeldelinConfig.mPrompted = true;
		}
	}

	/**
	 * Finds this category's Type in the shared type list and keeps it in mType. If the list has
	 * not been loaded, it waits on the list's monitor until LaifudaoData.mIsTypeLoaded is true,
	 * then scans again; if the id is still absent, mType stays null.
	 */
	private void initType() {
		if (mType == null) {
			synchronized (LaifudaoData.mTypeListFormNet) {
				Iterator<Type> iterator = LaifudaoData.mTypeListFormNet.iterator();
				while (iterator.hasNext()) {
					Type type = iterator.next();
					if (type.typeID == mTypeID) {
						mType = type;
						Log.d(TAG, "Totla page loaded, page = " + mType.totalPage);
						break;
					}
				}

				if (mType == null) {
					// wait releases the monitor so the loader can fill the list; the loop rechecks
					// the flag after each wake-up, and an interrupt just loops again.
					while (!LaifudaoData.mIsTypeLoaded) {
						try {
							LaifudaoData.mTypeListFormNet.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					iterator = LaifudaoData.mTypeListFormNet.iterator();
					while (iterator.hasNext()) {
						Type type = iterator.next();
						if (type.typeID == mTypeID) {
							mType = type;
							Log.d(TAG, "Totla page loaded, page = " + mType.totalPage);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Pulls items newer than the saved latest id and prepends them. It walks a copy of the Type
	 * down from totalPage, so mType.currentPage and the saved cursor are left alone. E.g. latest
	 * id 500 and a first page of 503, 502, 501, 500 prepends 503, 502, 501 and saves 503.
	 */
	protected void getLatestItemsFromNet(Type type) {
		Type tempType = new Type(type.typeID, type.typeName, type.introduction);
		tempType.totalPage = type.totalPage;
		tempType.currentPage = type.totalPage;
		final List<Picture> tempList = new ArrayList<Picture>();
		// Counts fetches; the check after each one ends the walk after six, even if the latest id
		// never turned up.
		int time = 0;
		final int latestID = getLatestItemID();
		mloop: while (true) {
			final List<Picture> list = VeldelinConfig.getNetworkLink().getPictureList(tempType.typeID, tempType.currentPage);
			// A null or empty page does not move the copy's cursor, so the same page is fetched
			// again.
			if (list != null && list.size() > 0) {
				tempType.currentPage--;
				// No reference id: the first non-empty page is appended and its first item becomes
				// the reference.
				if (latestID == 0) {
					mHandler.post(new Runnable() {
						public void run() {
							mImageList.addAll(list);
						}
					});
					mModified = true;
					saveLatestItemID(list.get(0).id);
					break mloop;
				} else {
					// Collects items until the reference id turns up; items from several pages
					// accumulate in tempList.
					for (int i = 0; i < list.size(); i++) {
						Picture picture = list.get(i);
						if (picture.id != latestID) {
							tempList.add(picture);
						} else {
							Log.d(TAG, "Refresh list, got new item count:" + tempList.size());
							mHandler.post(new Runnable() {
								public void run() {
									mImageList.addAll(0, tempList);
								}
							});
							// A match at the very first item adds nothing and keeps the old
							// reference.
							if (tempList.size() > 0) {
								mModified = true;
								saveLatestItemID(tempList.get(0).id);
							}
							break mloop;
						}
					}
				}
			}
			// After six fetches everything collected is prepended and the list's new first item
			// becomes the reference, read on the main thread after the insert.
			if (++time > 5) {
				mHandler.post(new Runnable() {
					public void run() {
						mImageList.addAll(0, tempList);
						if (mImageList.size() > 0) {
							saveLatestItemID(mImageList.get(0).id);
						}
					}
				});
				mModified = true;
				Log.d(TAG, "Refresh list over time, got new item count:" + tempList.size());
				break mloop;
			}
		}
	}

	/**
	 * Persists the page cursor under TypeGridActivity.PREF_TYPE_CUR plus the type id; commit
	 * writes synchronously. Needs mType set.
	 */
	protected void saveCurrentPage() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = pref.edit();
		editor.putInt(TypeGridActivity.PREF_TYPE_CUR + mType.typeID, mType.currentPage);
		editor.commit();
	}

	private void saveLatestItemID(int id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = pref.edit();
		editor.putInt(TypeGridActivity.PREF_TYPE_LATEST + mType.typeID, id);
		editor.commit();
	}

	/**
	 * Returns the saved reference id for this type, falling back to the first item of the loaded
	 * list; 0 means neither exists. Needs mType set.
	 */
	private int getLatestItemID() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int id = pref.getInt(TypeGridActivity.PREF_TYPE_LATEST + mType.typeID, 0);
		if (id == 0 && mImageList.size() > 0) {
			id = mImageList.get(0).id;
		}
		return id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For positive categories the last position is the footer cell, which loads one more page.
		if (mTypeID > 0 && position == mAdapter.getCount() - 1) {
			Log.d(TAG, "Clicked foot view!");
			loadImageList(false);
		} else {
			if (mImageList != null) {
				Object tagObject = view.getTag();
				String tag = tagObject == null ? null : tagObject.toString();
				if (tag == null) {
					Log.e(TAG, "Get list item tag null!");
				} else {
					if (tag.equals(ImageListAdapter.TAG_IMAGE)) {
						Intent intent = new Intent(this, PictureView.class);
						intent.putExtra(PictureView.EXTRA_IMAGE_LIST_ID, mTypeID);
						// The adapter's item id is the index into mImageList with ad cells
						// skipped.
						intent.putExtra(PictureView.EXTRA_IMAGE_INDEX, (int) id);
						startActivity(intent);
					} else {
						// Any other tag belongs to an ad cell and carries the ad prefix and a
						// link.
						downloadApk(tag);
					}
				}
			}
		}
	}

	private void downloadApk(String url) {
		if (url.startsWith(ImageListAdapter.TAG_AD)) {
			// Removes the first occurrence of the prefix and opens the rest as a URI with
			// ACTION_VIEW.
			Uri uri = Uri.parse(url.replaceFirst(ImageListAdapter.TAG_AD, ""));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_UPLOAD, 0, getString(R.string.upload_joke));
		menu.add(0, MENU_SEARCH, 0, getString(R.string.menu_search));

		// Latest, delete and refresh entries exist only for positive category ids.
		if (mTypeID > 0) {
			menu.add(0, MENU_GET_NEW, 0, getString(R.string.menu_get_latest));
			menu.add(0, MENU_DELETE, 0, getString(R.string.delete_all));
			menu.add(0, MENU_REFRESH, 0, getString(R.string.menu_refresh_list));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENU_SEARCH:
			JokeHelper.searchjoke(this);
			break;

		case MENU_ID_UPLOAD:
			JokeHelper.uploadJoke(this);
			break;

		case MENU_ID_APP_SUGGEST:
			JokeHelper.getSuggestApps(this);
			break;

		case MENU_GET_NEW:
			loadImageList(true);
			break;

		case MENU_DELETE:
			deleteList(false);
			break;

		case MENU_REFRESH:
			// Refresh clears rows, list, cursor and reference, then loads two pages from totalPage
			// down; if a load is still running, this load is skipped.
			deleteList(true);
			loadImageList(2, false);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Removes this category's database rows and empties the shared list in place, so the adapter
	 * and cache see it empty. clearState also resets the cursor to totalPage and the reference id
	 * to 0, so the next load starts over. Nothing happens when the Type cannot be found.
	 */
	private void deleteList(boolean clearState) {
		if (mTypeID > 0) {
			initType();
			if (mType != null) {
				// A database failure is only logged; the in-memory list is still cleared.
				try {
					JokeDB db = new JokeDB(ImageListActivity.this);
					TempImageListTable table = new TempImageListTable(db.getDatabase());
					table.deleteAll(mTypeID);
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mImageList != null) {
					mImageList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				if (clearState) {
					mType.currentPage = mType.totalPage;
					saveCurrentPage();
					saveLatestItemID(0);
				}
			}
		}
	}

}
