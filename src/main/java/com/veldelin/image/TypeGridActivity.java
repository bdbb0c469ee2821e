/*
 * Shows the home grid of joke or picture categories, picked by the "type" intent extra, and opens
 * the matching list screen for a tapped category. onCreate builds the grid from resource arrays,
 * seeds the shared LaifudaoData.mTypeListFormNet with page counts saved in preferences, and starts
 * a thread that merges the server's category list into it and saves the totals back. In picture
 * mode another thread fills LaifudaoData.mImageLists from the database, and taps are refused until
 * mAllListLoaded is true. A third thread compares version codes and posts an update dialog through
 * the static Handler.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldelin.image.christmas.R;
import com.veldelin.image.db.JokeDB;
import com.veldelin.image.db.TempImageListTable;
import com.veldelin.image.model.ClientInfo;
import com.veldelin.image.model.Picture;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.JokeHelper;
import com.veldelin.image.util.PictureHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TypeGridActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final String PREF_TYPE_LATEST = "type_latest_";
	public static final String PREF_TYPE_TOTAL = "type_totalpage_";
	public static final String PREF_TYPE_CUR = "type_currentpage_";

	protected static final String TAG = "TypeGridActivity";
	public static String TYPE_JOKE = "joke";
	public static String TYPE_IMAGE = "picture";
	public static String EXTRA_TYPE = "type";
	private GridView mGrid;
	private String mType;
	private List<Type> mTypeList;
	private static final int MENU_ID_UPLOAD = Menu.FIRST;
	private static final int MENU_ID_APP_SUGGEST = Menu.FIRST + 1;
	private static final int MENU_SEARCH = Menu.FIRST + 2;
	private static final int MENU_HOT = Menu.FIRST + 3;
	private static final int MENU_CLEAR_CACHE = Menu.FIRST + 4;
	/**
	 * Static so other classes can reach them through getHandler and getContext; each onCreate
	 * replaces them with the newest instance's. The Handler is created on the main thread, so
	 * runnables posted to it run there.
	 */
	private static Handler mHandler;
	private static Context mContext;
	/**
	 * Written by the database thread in picture mode, so onItemClick can see false until that load
	 * ends.
	 */
	protected boolean mAllListLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = TypeGridActivity.this;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				}
			}
		};
		setContentView(R.layout.type_list_still);
		setWindowBG();
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		// initGridView must come first: it fills mTypeList, which initTypeList reads and skips
		// when null.
		initGridView();
		this.initTypeList();
		checkUpdate();
		SuggestAppActivity.initAppList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static Handler getHandler() {
		return mHandler;
	}

	private void initGridView() {

		mGrid = (GridView) findViewById(R.id.type_gridview);
		mGrid.setSelector(new ColorDrawable(0)); // 设置listItem的点击效果为全透明
		// 100 pixels of display width are left for margins and the rest is split into two columns
		// in portrait and three in landscape: a 720-pixel portrait width gives (720-100)/2 = 310.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int width = (this.getWindowManager().getDefaultDisplay().getWidth() - 100) / 2;
			mGrid.setColumnWidth(width);
		} else {
			int width = (this.getWindowManager().getDefaultDisplay().getWidth() - 100) / 3;
			mGrid.setColumnWidth(width);
		}

		mTypeList = new ArrayList<Type>();
		int ids[] = null;
		String names[] = null;
		String infos[] = null;
		// The three arrays are read in parallel, so each must be at least as long as the ids
		// array; index i of each forms one Type.
		if (mType.equals(TYPE_JOKE)) {
			ids = this.getResources().getIntArray(R.array.joke_type_ids);
			names = this.getResources().getStringArray(R.array.joke_type_names);
			infos = this.getResources()
					.getStringArray(R.array.joke_type_infos);
			// Joke lists load no picture cache, so they are ready at once.
			mAllListLoaded = true;
		} else if (mType.equals(TYPE_IMAGE)) {
			ids = this.getResources().getIntArray(R.array.image_type_ids);
			names = this.getResources()
					.getStringArray(R.array.image_type_names);
			infos = this.getResources()
					.getStringArray(R.array.image_type_infos);
			// Returns at once; the thread sets mAllListLoaded when the picture lists are in
			// memory.
			this.loadAllListFromDB(ids);
		}
		for (int i = 0; i < ids.length; i++) {
			mTypeList.add(new Type(ids[i], names[i], infos[i]));
		}
		mGrid.setAdapter(new TypeGridAdapter(this, mTypeList));
		mGrid.setOnItemClickListener(this);
	}

	/**
	 * On its own thread, loads each category's stored picture list into the in-memory map only
	 * when that id has no entry yet, so lists already in memory are kept. Id -1 is looked up and
	 * stored as -2, the id goToHot uses. The database is closed before mAllListLoaded is set.
	 */
	private void loadAllListFromDB(final int[] ids) {
		new Thread() {
			public void run() {

				JokeDB db = new JokeDB(TypeGridActivity.this);
				TempImageListTable table = new TempImageListTable(db
						.getDatabase());

				for (int i : ids) {
					if (i == -1) {
						i = -2;
					}

					if (LaifudaoData.mImageLists.get("" + i) == null) { // 在内存中没有
						List<Picture> list = table.queryList(i);
						LaifudaoData.mImageLists.put("" + i, list);
					}
				}

				db.close();
				mAllListLoaded = true;
			}
		}.start();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int width = (this.getWindowManager().getDefaultDisplay().getWidth() - 100) / 2;
			mGrid.setColumnWidth(width);
		} else {
			int width = (this.getWindowManager().getDefaultDisplay().getWidth() - 100) / 3;
			mGrid.setColumnWidth(width);
		}
	}

	/**
	 * The plain style tiles window_bg across the window, gives the logo and grid areas box
	 * backgrounds and hides image_background; the fashion style only swaps the logo image.
	 */
	private void setWindowBG() {
		ImageView logo = (ImageView) findViewById(R.id.image_logo);
		if (!VeldelinConfig.isShowFashionstyle) {
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.window_bg);
			BitmapDrawable bg = new BitmapDrawable(bitmap);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getWindow().setBackgroundDrawable(bg);
			this.findViewById(R.id.layout_logo).setBackgroundResource(
					R.drawable.home_box1);
			this.findViewById(R.id.layout_grid).setBackgroundResource(
					R.drawable.home_box2);
			this.findViewById(R.id.image_background).setVisibility(
					View.INVISIBLE);
			logo.setImageResource(R.drawable.home_logo);
		} else {
			logo.setImageResource(R.drawable.home_logo1);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = null;
		// Joke categories open JokeListActivity; picture categories open ImageListActivity, except
		// the final cell, which is handled by gotoFav; any other mode ignores the tap.
		if (mType.equals(TYPE_JOKE)) {
			intent = new Intent(this, JokeListActivity.class);
		} else if (mType.equals(TYPE_IMAGE)) {
			intent = new Intent(this, ImageListActivity.class);
			if (position == mTypeList.size() - 1) { // 最后一个是收藏夹
				gotoFav();
				return;
			}
		} else {
			return;
		}

		intent.putExtra("type_id", mTypeList.get(position).typeID);
		intent.putExtra("type_name", mTypeList.get(position).typeName);
		intent.putExtra("type_info", mTypeList.get(position).introduction);
		// The list screen starts only once the data is ready; otherwise the user is asked to wait.
		// Joke mode sets the flag in initGridView, so it never waits.
		if (mAllListLoaded) {
			startActivity(intent);
		} else {
			Toast.makeText(this, getString(R.string.wait_for_data),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_UPLOAD, 0, getString(R.string.upload_joke));
		menu.add(0, MENU_SEARCH, 0, getString(R.string.menu_search));
		menu.add(0, MENU_HOT, 0, getString(R.string.menu_hot));
		// Clear cache is offered only when VeldelinConfig.isShowJoke is false.
		if (!VeldelinConfig.isShowJoke) {
			menu.add(0, MENU_CLEAR_CACHE, 0, getString(R.string.clear_cache));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_ID_UPLOAD:
			JokeHelper.uploadJoke(this);
			break;
		case MENU_ID_APP_SUGGEST:
			JokeHelper.getSuggestApps(this);
			break;
		case MENU_SEARCH:
			JokeHelper.searchjoke(this);
			break;
		case MENU_HOT:
			goToHot();
			break;
		case MENU_CLEAR_CACHE:
			PictureHelper.clearCache();
			Toast.makeText(this, getString(R.string.clear_cache_finished),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

		return true;
	}

	private void gotoFav() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File[] list = new File(PictureView.STORE_PATH).listFiles();
			if (list == null || list.length == 0) {
				Toast.makeText(this, getString(R.string.fav_null),
						Toast.LENGTH_SHORT).show();
			} else {
				Uri result = Uri.fromFile(list[0]);
				intent.setDataAndType(result, "image/*");
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the hot list for the current mode with category id -2, the id initTypeList registers
	 * for the hot entry.
	 */
	private void goToHot() {
		Intent intent = null;
		if (mType.equals(TYPE_JOKE)) {
			intent = new Intent(this, JokeListActivity.class);
		} else if (mType.equals(TYPE_IMAGE)) {
			intent = new Intent(this, ImageListActivity.class);

		} else {
			return;
		}

		intent.putExtra("type_id", -2);
		intent.putExtra("type_name", getString(R.string.hot));
		intent.putExtra("type_info", getString(R.string.hot));
		startActivity(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Saves each known category's page total for the next launch. Totals of 0 are skipped, which
	 * leaves any earlier saved value in place. Runs on the network thread while it holds the
	 * list's lock.
	 */
	private void saveTypeList() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		for (Type type : LaifudaoData.mTypeListFormNet) {
			if (type.totalPage != 0) {
				editor.putInt(PREF_TYPE_TOTAL + type.typeID, type.totalPage);
			}
		}

		editor.commit();
	}

	/**
	 * Each grid category except id -1 that has a saved total is added to the shared list. A saved
	 * current page of 0 stands for the last page, so total 12 with current 0 gives currentPage 12.
	 * Categories without a saved total wait for the network. Entries -2 and -3 follow, with one
	 * page each.
	 */
	private void initTypeList() {
		if (mTypeList != null) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			for (Type type : mTypeList) {
				if (type.typeID != -1) {
					int tp = pref.getInt(PREF_TYPE_TOTAL + type.typeID, 0);
					int cp = pref.getInt(PREF_TYPE_CUR + type.typeID, 0);
					if (tp != 0) {
						type.totalPage = tp;
						if (cp == 0) {
							cp = tp;
						}
						type.currentPage = cp;
						LaifudaoData.mTypeListFormNet.add(type);
					}

				}
			}
			Type type_hot = new Type(-2, "", "");
			type_hot.totalPage = 1;
			type_hot.currentPage = 1;
			LaifudaoData.mTypeListFormNet.add(type_hot);

			Type type_search = new Type(-3, "", "");
			type_search.totalPage = 1;
			type_search.currentPage = 1;
			LaifudaoData.mTypeListFormNet.add(type_search);
			loadTypeListInfoFromNet();
		}
	}

	/**
	 * Holding the shared list's lock, fetches joke or picture categories depending on
	 * VeldelinConfig.isShowJoke. A category already present, matched by Type.equals, gets only its
	 * totalPage updated; new ones are appended. mIsTypeLoaded is set whenever the list is
	 * non-empty, even if the fetch returned nothing.
	 */
	private void loadTypeListInfoFromNet() {

		Thread thread = new Thread() {

			public void run() {
				synchronized (LaifudaoData.mTypeListFormNet) {
					List<Type> list = null;
					if (VeldelinConfig.isShowJoke) {
						list = VeldelinConfig.getNetworkLink().getJokeTypeList();
					} else {
						list = VeldelinConfig.getNetworkLink()
								.getPictureTypeList();
					}
					if (list != null && list.size() > 0) {
						for (Type type : list) {
							if (LaifudaoData.mTypeListFormNet.contains(type)) {
								int index = LaifudaoData.mTypeListFormNet
										.indexOf(type);
								Type known = LaifudaoData.mTypeListFormNet
										.get(index);
								known.totalPage = type.totalPage;

							} else {
								LaifudaoData.mTypeListFormNet.add(type);

							}

						}
						// Wakes one thread waiting on the list. This is legal only because this
						// thread holds the list's monitor; outside the block it would throw
						// IllegalMonitorStateException.
						LaifudaoData.mTypeListFormNet.notify();
						saveTypeList();
					}
					if (LaifudaoData.mTypeListFormNet.size() > 0) {
						LaifudaoData.mIsTypeLoaded = true;
					}

				}
			}

		};
		thread.start();

	}

	/**
	 * Skipped without a network connection. The installed version code falls back to 1 if the
	 * lookup fails, and the dialog is shown only when the server reports a strictly higher
	 * version. It is posted to mHandler because UI must be touched only on the main thread.
	 */
	private void checkUpdate() {
		if (VeldelinConfig.isNetworkAvailable(this)) {
			new Thread() {

				public void run() {
					PackageManager pm = TypeGridActivity.this
							.getPackageManager();
					int currentVersionCode = 1;

					try {
						PackageInfo pi = pm.getPackageInfo(
								getPackageName(),
								PackageManager.GET_ACTIVITIES);
						currentVersionCode = pi.versionCode;
						Log.d(TAG, "Client version:" + currentVersionCode);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					final ClientInfo client = VeldelinConfig.getNetworkLink()
							.getClientInfo();
					if (client != null && client.version > currentVersionCode) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									showUpdateDialog(client);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

					}
				}
			}.start();
		}
	}

	/**
	 * OK opens the server's apkUrl in whatever app handles that URI; Cancel just closes the
	 * dialog.
	 */
	private void showUpdateDialog(final ClientInfo client) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TypeGridActivity.this);
		builder.setTitle(getString(R.string.update_title));
		builder.setMessage(getString(R.string.update_content));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(client.apkUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
}
