/*
 * Base for the Robolectric tests of the app. Before each test it mounts storage, connects a wifi
 * network and empties PictureView's folders. It also starts a ContentServer, points Links at it
 * and resets the static state that screens share; after each test the server stops. The helpers
 * move through the app as a user would, from grid to list to viewer, and waitFor pumps the main
 * looper until the worker threads' results arrive.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.veldelin.image.christmas.R;

import com.veldelin.image.net.Links;

import contentserver.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test against its own content server stand-in, on a device with a connected network
 * and mounted storage, and with the app's shared state as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ContentServer server;

	@Before
	public void setUpDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(true);
		// PictureView keeps its folders for the whole run: each test starts with them empty.
		for (String path : new String[] { PictureView.STORE_PATH, PictureView.CACHE_PATH }) {
			File[] files = new File(path).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
		// Replacing "" with "" leaves the data unchanged; a test that needs other data restarts
		// the server.
		startServer("", "");
		// These statics outlive each test in the same process, so without this reset one test's
		// lists and flags would carry into the next.
		LaifudaoData.mImageLists.clear();
		LaifudaoData.mJokeLists.clear();
		LaifudaoData.mTypeListFormNet.clear();
		LaifudaoData.mIsTypeLoaded = false;
		LaifudaoData.userName = "";
		SuggestAppActivity.getList().clear();
		VeldelinConfig.isShowAd = false;
		VeldelinConfig.isShowJoke = false;
		VeldelinConfig.mPrompted = false;
		// These are cleared by reflection so that no Advertisement or banner object carries over
		// from an earlier test.
		ReflectionHelpers.setStaticField(Advertisement.class, "mInstance", null);
		ReflectionHelpers.setStaticField(Advertisement.class, "adView", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** (Re)starts the server on the data file with the text "from" replaced by "to". */
	protected void startServer(String from, String to) throws Exception {
		if (server != null) {
			server.stop();
		}
		String data = new String(Files.readAllBytes(Paths.get(ContentServer.DATA_FILE)), StandardCharsets.UTF_8);
		// The changed data is passed as a list with one line per entry.
		server = ContentServer.start(0, Arrays.asList(data.replace(from, to).split("\n")));
		// request reads SERVER_URL on every call, so every later Links request goes to this
		// server.
		Links.SERVER_URL = server.url();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The app sees a connected wifi NetworkInfo as online and a null active network as
		// offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the activity that "from" asked for last, which must be of the given class. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If nothing was started, the intent is null and the test errors; if another class was
		// started, the assert fails.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup creates, starts and resumes the activity and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks the options menu item whose title starts with the given string. */
	protected static void clickMenu(Activity activity, int titleRes) {
		Menu menu = new RoboMenu(activity);
		// Both create and prepare run, so items that onPrepareOptionsMenu hides or changes look as
		// they would to the user.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Matching on the start of the title also accepts titles with more text after the
			// resource string.
			if (menu.getItem(i).getTitle().toString().startsWith(activity.getString(titleRes))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		fail("no menu item " + activity.getString(titleRes));
	}

	/** Taps a cell or row, with the view that its adapter makes. */
	protected static void clickItem(AdapterView<?> list, int position) {
		// A fresh row view is built, with no convertView to recycle.
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, list.getAdapter().getItemId(position));
	}

	/** The category grid as the splash opens it, once its lists and the suggested apps are loaded. */
	protected static TypeGridActivity openGrid(String type) throws Exception {
		Intent intent = new Intent(context(), TypeGridActivity.class).putExtra(TypeGridActivity.EXTRA_TYPE, type);
		final TypeGridActivity grid = Robolectric.buildActivity(TypeGridActivity.class, intent).setup().get();
		// With network, the grid is done once its lists are loaded and the types and suggested
		// apps have arrived; offline, only the lists count.
		waitFor(() -> grid.mAllListLoaded && (LaifudaoData.mIsTypeLoaded && SuggestAppActivity.getList().size() > 0
				|| !VeldelinConfig.isNetworkAvailable(grid)));
		return grid;
	}

	/** Opens the picture list of the grid cell at this position and waits for its first pages. */
	protected static ImageListActivity openList(TypeGridActivity grid, int position) throws Exception {
		clickItem((GridView) grid.findViewById(R.id.type_gridview), position);
		final ImageListActivity list = startNext(grid, ImageListActivity.class);
		waitFor(() -> list.mGridView.getAdapter() != null);
		return list;
	}

	/** Taps the picture at this index of the list (an ad cell leads each ten) and waits for it. */
	protected static PictureView openViewer(ImageListActivity list, int index) throws Exception {
		// One ad cell comes before each ten pictures, so index 0 is position 1, index 9 is
		// position 10 and index 10 is position 12.
		clickItem(list.mGridView, index + index / 10 + 1);
		final PictureView viewer = startNext(list, PictureView.class);
		// The viewer is ready when its shown page holds an img tag or when it has reported a
		// network error.
		waitFor(() -> shownHtml(viewer) != null && shownHtml(viewer).contains("<img")
				|| ShadowToast.showedToast(viewer.getString(R.string.network_error)));
		return viewer;
	}

	/** The page that the viewer shows, or null. */
	protected static String shownHtml(PictureView viewer) {
		WebView web = (WebView) ((ViewFlipper) viewer.findViewById(R.id.viewFlipper01)).getCurrentView();
		// Reads the data of the last loadDataWithBaseURL call on the flipper's current WebView.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Runs the main looper until the condition holds, as the app's worker threads finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The wait is bounded by the wall clock, not by looper time: 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Running the queued main-thread messages lets posts from the worker threads take
			// effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives the worker threads time to post before the next idle.
			Thread.sleep(20);
		}
	}
}
