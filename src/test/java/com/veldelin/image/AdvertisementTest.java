/*
 * Checks how ads behave on the shared setup of AppTestCase: the banner follows the screen in view,
 * no banner appears with ads off, the web ad toast keeps its timing, and the web view ad is
 * switched on and off. Each test starts with ads off, so a test that needs them turns them on
 * through the server's data or through VeldelinConfig.isShowAd.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.AdView;
import com.veldelin.image.christmas.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class AdvertisementTest extends AppTestCase {

	@Test
	public void theServersAdSwitchShowsOneBannerThatMovesToTheShownScreen() throws Exception {
		// Only this spot in the server's data changes. The grid's loading is then expected to turn
		// on VeldelinConfig.isShowAd, which the wait below confirms.
		startServer("christmas.apk|0", "christmas.apk|1");
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_IMAGE);
		waitFor(() -> VeldelinConfig.isShowAd);
		ImageListActivity list = openList(grid, 0);
		ViewGroup listAd = (ViewGroup) list.findViewById(R.id.layout_ad);
		View banner = listAd.getChildAt(0);
		assertTrue(banner instanceof AdView);

		PictureView viewer = openViewer(list, 0);
		// The same AdView object moves: it becomes the viewer's first ad child, and the list's ad
		// layout is left empty.
		assertSame(banner, ((ViewGroup) viewer.findViewById(R.id.layout_ad)).getChildAt(0));
		assertEquals(0, listAd.getChildCount());
	}

	@Test
	public void withAdsOffNoBannerIsAdded() throws Exception {
		ImageListActivity list = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 0);
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.layout_ad)).getChildCount());
		assertEquals(0, ((ViewGroup) openViewer(list, 0).findViewById(R.id.layout_ad)).getChildCount());
	}

	private static void idle(long millis) {
		// idleFor advances the paused looper's clock and runs whatever falls due, so the delays
		// are checked without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** The app's classes are instrumented here, so that their clock is the looper's. */
	@Test
	@Config(instrumentedPackages = "com.veldelin.image")
	public void theWebToastShowsFromTwoToFiveSecondsAfterThePageLoads() throws Exception {
		Advertisement ad = Advertisement.getADInstance(context());
		WebView web = (WebView) ad.mToast.getView().findViewById(R.id.webView_ad);
		String url = server.url() + "ad.htm";
		ad.showAd(url);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// 1900 ms after the page finished, no toast has shown; 100 ms later, at 2 s, the first one
		// has.
		idle(1900);
		assertEquals(0, ShadowToast.shownToastCount());
		idle(100);
		assertSame(ad.mToast, ShadowToast.getLatestToast());
		idle(10000);
		// at 2, 2.5, ... 5 s
		assertEquals(7, ShadowToast.shownToastCount());

		ad.showAd(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		idle(2500);
		// Hiding at 2.5 s, after the shows at 2 and 2.5 s, stops the rest, so only 2 more toasts
		// count.
		ad.hideAd();
		idle(10000);
		assertEquals(7 + 2, ShadowToast.shownToastCount());

		ad.showAd(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// A load error right after the page finished stops every show, so the count stays at 9.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "lost", url);
		idle(10000);
		assertEquals(7 + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void loadAdToWebviewShowsTheAdPageOnlyWithAdsOn() throws Exception {
		WebView web = new WebView(context());
		Advertisement.loadAdToWebview(context(), web);
		// setUpDevice turns ads off, so the web view starts hidden.
		assertEquals(View.GONE, web.getVisibility());
		VeldelinConfig.isShowAd = true;
		Advertisement.loadAdToWebview(context(), web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(Advertisement.AD_URL, shadowOf(web).getLastLoadedUrl());
	}
}
