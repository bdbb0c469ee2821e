package com.veldelin.image;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.veldelin.image.net.Links;

import contentserver.ContentServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
		startServer("", "");
		LaifudaoData.mImageLists.clear();
		LaifudaoData.mJokeLists.clear();
		LaifudaoData.mTypeListFormNet.clear();
		LaifudaoData.mIsTypeLoaded = false;
		LaifudaoData.userName = "";
		SuggestAppActivity.getList().clear();
		VeldelinConfig.isShowAd = false;
		VeldelinConfig.isShowJoke = false;
		VeldelinConfig.mPrompted = false;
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
		server = ContentServer.start(0, Arrays.asList(data.replace(from, to).split("\n")));
		Links.SERVER_URL = server.url();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until the condition holds, as the app's worker threads finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
