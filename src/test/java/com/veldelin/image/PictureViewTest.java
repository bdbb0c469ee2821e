/*
 * Robolectric tests of the full-picture viewer opened from category 1's list: the page and info
 * shown, flipping with flings, use of the offline cache, clearing the cache, saving and opening
 * favourites, and sharing. openViewer builds the grid and the list once per test and keeps them in
 * grid and list, so later viewers and menu clicks in the same test use that same grid. The viewer
 * shows the picture through HTML, read by shownHtml, that points at a copy in the temp cache, and
 * the offline and clear-cache tests rely on that copy.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PictureViewTest extends AppTestCase {
	private TypeGridActivity grid;
	private ImageListActivity list;

	/**
	 * The grid and the list are made on the first call only, but every call opens a new viewer at
	 * index.
	 */
	private PictureView openViewer(int index) throws Exception {
		if (list == null) {
			grid = openGrid(TypeGridActivity.TYPE_IMAGE);
			list = openList(grid, 0);
		}
		return openViewer(list, index);
	}

	/**
	 * Three touch events 10 ms apart along y 300 make a horizontal fling on FlipLayout. Going
	 * right (50 to 400) moves toward the head, and going left moves on.
	 */
	private static void fling(PictureView viewer, float fromX, float toX) {
		FlipLayout layout = (FlipLayout) viewer.findViewById(R.id.layout_content);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void showsThePictureAndItsInfoAndFlipsThroughTheList() throws Exception {
		final PictureView viewer = openViewer(0);
		// Picture 1045 is list index 0. Its file sits in the temp cache, and its info line joins
		// the date and the comment count.
		assertTrue(shownHtml(viewer).contains("laifudao/temp/1045.png"));
		assertEquals("怪事 No.45", ((TextView) viewer.findViewById(R.id.info_title)).getText().toString());
		assertEquals("作者：圣诞老人", ((TextView) viewer.findViewById(R.id.info_source)).getText().toString());
		assertEquals("2011-12-20  评论(23)", ((TextView) viewer.findViewById(R.id.info_date)).getText().toString());

		// At index 0 a fling to the right has nothing before it.
		fling(viewer, 50, 400);
		assertEquals(viewer.getString(R.string.info_already_head), ShadowToast.getTextOfLatestToast());
		fling(viewer, 400, 50);
		// Flinging left shows index 1, picture 1044, once its page has loaded.
		waitFor(() -> shownHtml(viewer) != null && shownHtml(viewer).contains("1044.png"));
		assertEquals("怪事 No.44", ((TextView) viewer.findViewById(R.id.info_title)).getText().toString());
	}

	@Test
	public void atTheEndOfTheListTheHintSaysSo() throws Exception {
		// Index 24 is the last of the 25 pictures loaded, so nothing follows it.
		PictureView viewer = openViewer(24);
		fling(viewer, 400, 50);
		assertEquals(viewer.getString(R.string.info_already_tail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkShowsTheCachedCopyOrSaysNetworkError() throws Exception {
		openViewer(0);
		// The first viewer cached picture 1045, so it still shows offline. Index 1 was never
		// opened, so no HTML is shown and the network error toast appears.
		setNetwork(false);
		PictureView cached = openViewer(0);
		assertTrue(shownHtml(cached).contains("1045.png"));
		PictureView missing = openViewer(1);
		assertNull(shownHtml(missing));
		assertTrue(ShadowToast.showedToast(missing.getString(R.string.network_error)));
	}

	@Test
	public void clearCacheEmptiesThePictureCache() throws Exception {
		openViewer(0);
		// One viewer leaves exactly one file in CACHE_PATH, and the grid's clear-cache menu
		// deletes it before the finished toast.
		assertEquals(1, new File(PictureView.CACHE_PATH).listFiles().length);
		clickMenu(grid, R.string.clear_cache);
		assertEquals(0, new File(PictureView.CACHE_PATH).listFiles().length);
		assertEquals(grid.getString(R.string.clear_cache_finished), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveStoresThePictureAndTheFavouritesCellOpensIt() throws Exception {
		PictureView viewer = openViewer(0);
		// Grid position 7 is the favourites cell, and with nothing saved it only shows the
		// fav_null toast.
		clickItem((GridView) grid.findViewById(R.id.type_gridview), 7);
		assertEquals(grid.getString(R.string.fav_null), ShadowToast.getTextOfLatestToast());

		// Saving copies the picture under STORE_PATH by its id and disables the button, also in
		// later viewers of the same picture but not of other pictures.
		viewer.findViewById(R.id.buttonSave).performClick();
		File saved = new File(PictureView.STORE_PATH + "1045.png");
		assertTrue(saved.exists());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getPath()));
		assertFalse(viewer.findViewById(R.id.buttonSave).isEnabled());
		assertFalse(openViewer(0).findViewById(R.id.buttonSave).isEnabled());
		assertTrue(openViewer(1).findViewById(R.id.buttonSave).isEnabled());

		clickItem((GridView) grid.findViewById(R.id.type_gridview), 7);
		Intent view = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("image/*", view.getType());
	}

	/**
	 * Builds a minimal ResolveInfo whose package, activity name and label all come from
	 * packageName, which is enough for the chooser to list and start it.
	 */
	private static ResolveInfo sender(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = packageName;
		return info;
	}

	@Test
	public void shareOffersMailAndSmsAndSendsThePictureWithItsTitle() throws Exception {
		PictureView viewer = openViewer(0);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
		// Three apps answer the image send, but only com.android.mms and com.google.android.gm may
		// appear in the chooser, with mms first.
		for (String app : new String[] { "com.android.mms", "com.other.app", "com.google.android.gm" }) {
			shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(send, sender(app));
		}
		// buttonBack opens the share chooser as an AlertDialog whose view is the app list.
		viewer.findViewById(R.id.buttonBack).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView apps = (ListView) shadowOf(chooser).getView();
		assertEquals(2, apps.getAdapter().getCount());
		assertEquals("com.android.mms", ((TextView) apps.getAdapter().getView(0, null, apps)
				.findViewById(R.id.share_app_name)).getText().toString());

		// Choosing sms sends the title as sms_body and the cached file as EXTRA_STREAM.
		clickItem(apps, 0);
		Intent sms = shadowOf(viewer).getNextStartedActivity();
		assertEquals("com.android.mms", sms.getComponent().getPackageName());
		assertEquals("怪事 No.45", sms.getStringExtra("sms_body"));
		assertTrue(sms.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("laifudao/temp/1045.png"));
		// A fresh chooser is opened for the second choice, and the mail app gets the title as
		// EXTRA_SUBJECT.
		clickItem((ListView) shadowOf(chooserOf(viewer)).getView(), 1);
		Intent mail = shadowOf(viewer).getNextStartedActivity();
		assertEquals("怪事 No.45", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Each call taps buttonBack again and returns the dialog that tap shows.
	 */
	private static AlertDialog chooserOf(PictureView viewer) {
		viewer.findViewById(R.id.buttonBack).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
