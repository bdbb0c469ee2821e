/*
 * Robolectric tests of one category's picture list: the first pages shown, loading more from the
 * last cell, getting the latest, deleting, keeping the list on exit, the data-size prompt, ad
 * cells and the hot list. The grid's adapter mixes ad cells, picture cells and a trailing
 * load-more footer, and positions count all three, while mImageList holds only pictures. footer
 * and loadMore tap that last position and wait for the picture count the server's pages should
 * give. Tests that expect no change sleep first and then check that the count stays the same.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.db.JokeDB;
import com.veldelin.image.db.TempImageListTable;
import com.veldelin.image.util.PictureHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ImageListTest extends AppTestCase {

	/**
	 * The footer is always the adapter's last position, which moves as pages are added.
	 */
	private static int footer(ImageListActivity list) {
		return list.mGridView.getAdapter().getCount() - 1;
	}

	/**
	 * expectedSize must be the total after the load, since the wait compares it with the whole
	 * list.
	 */
	private static void loadMore(final ImageListActivity list, final int expectedSize) throws Exception {
		clickItem(list.mGridView, footer(list));
		waitFor(() -> list.mImageList.size() == expectedSize);
	}

	@Test
	public void showsTheNewestPagesAndTheLastCellLoadsOneMore() throws Exception {
		final ImageListActivity list = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 0);
		assertEquals("怪事", ((TextView) list.findViewById(R.id.window_title)).getText().toString());
		// pages 3 and 2 of 45 pictures, newest first; an ad cell leads each ten, the footer ends
		assertEquals(25, list.mImageList.size());
		assertEquals(1045, list.mImageList.get(0).id);
		assertEquals(1021, list.mImageList.get(24).id);
		// The ad cells come to size / 10 + 1: 25 pictures give 3 here and 10 give 2 in the hot
		// list, with ads at positions 0 and 11.
		assertEquals(25 + 3 + 1, list.mGridView.getAdapter().getCount());
		assertNull(list.mGridView.getItemAtPosition(footer(list)));

		// Position 1 holds the first picture because position 0 is an ad.
		View cell = list.mGridView.getAdapter().getView(1, null, list.mGridView);
		assertEquals("怪事 No.45", ((TextView) cell.findViewById(R.id.title)).getText().toString());
		final ImageView thumbnail = (ImageView) cell.findViewById(R.id.content);
		// The wait ends once the thumbnail is no longer the pic_download_fail drawable.
		waitFor(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.pic_download_fail);

		// a quick second tap while the page loads fetches it only once
		clickItem(list.mGridView, footer(list));
		// Page 1 adds 20 more pictures, ending at id 1001.
		loadMore(list, 45);
		assertEquals(1001, list.mImageList.get(44).id);
		// page 1 was the last: the footer loads nothing more
		clickItem(list.mGridView, footer(list));
		// The sleep gives any load that was wrongly started time to finish before the size is
		// checked.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(45, list.mImageList.size());
	}

	@Test
	public void getLatestPutsOnlyTheNewPicturesInFront() throws Exception {
		// The server first reports 29 pictures for category 4, so the list holds all of them (20
		// plus 9), and getting the latest finds nothing new.
		startServer("type|picture|4|动物|可爱动物|33", "type|picture|4|动物|可爱动物|29");
		final ImageListActivity list = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 3);
		assertEquals(29, list.mImageList.size());
		clickMenu(list, R.string.menu_get_latest);
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(29, list.mImageList.size());

		// An empty pair puts the server back on its 33 pictures. Getting the latest then puts 4033
		// to 4030 in front, and 4029, the old head, moves to index 4.
		startServer("", "");
		clickMenu(list, R.string.menu_get_latest);
		waitFor(() -> list.mImageList.size() == 33);
		assertEquals(4033, list.mImageList.get(0).id);
		assertEquals(4029, list.mImageList.get(4).id);
		// The newest id of each category is kept under "type_latest_<id>".
		assertEquals(4033, PreferenceManager.getDefaultSharedPreferences(list).getInt("type_latest_4", 0));
	}

	@Test
	public void deleteAllEmptiesTheListAndRefreshStartsAgainFromTheNewestPage() throws Exception {
		final ImageListActivity list = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 0);
		loadMore(list, 45);
		// Delete all empties the list at once, without the server, and refresh then reloads the
		// two newest pages.
		clickMenu(list, R.string.delete_all);
		assertEquals(0, list.mImageList.size());
		clickMenu(list, R.string.menu_refresh_list);
		waitFor(() -> list.mImageList.size() == 25);
		assertEquals(1045, list.mImageList.get(0).id);
	}

	@Test
	public void leavingKeepsTheListForTheNextStart() throws Exception {
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_IMAGE);
		clickItem((GridView) grid.findViewById(R.id.type_gridview), 3);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		// Grid position 3 is category 4, and its 33 pictures fill both of its pages.
		final ActivityController<ImageListActivity> first = Robolectric.buildActivity(ImageListActivity.class, intent).setup();
		waitFor(() -> first.get().mImageList.size() == 33);
		// Destroying the screen writes the list to TempImageListTable under category 4. The wait
		// reopens the database on every poll because the write may end after destroy returns.
		first.pause().stop().destroy();
		waitFor(() -> {
			JokeDB db = new JokeDB(context());
			int kept = new TempImageListTable(db.getDatabase()).queryList(4).size();
			db.close();
			return kept == 33;
		});

		// a new start, without the server: the grid and the list show what was kept
		LaifudaoData.mImageLists.clear();
		server.stop();
		setNetwork(false);
		final ImageListActivity again = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 3);
		assertEquals(33, again.mImageList.size());
		assertEquals(4033, again.mImageList.get(0).id);
	}

	@Test
	public void fiftyPicturesPromptOnceUntilNoMorePrompt() throws Exception {
		// Position 1 is category 2, with 60 pictures: 40 come from its two newest pages, and then
		// page 1 takes the list past fifty and brings up the prompt.
		final ImageListActivity list = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 1);
		assertEquals(40, list.mImageList.size());
		loadMore(list, 60);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.delete_data_prompt), shadowOf(prompt).getTitle());
		// The positive button turns the setting off, so isDataLongPrompt becomes false.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !VeldelinSettings.isDataLongPrompt(list));

		// Clearing mPrompted leaves only the setting to hold the prompt back, and assertSame shows
		// that no new dialog was made.
		VeldelinConfig.mPrompted = false;
		clickMenu(list, R.string.menu_refresh_list);
		waitFor(() -> list.mImageList.size() == 40);
		loadMore(list, 60);
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anAdCellOpensThatAppsApk() throws Exception {
		ImageListActivity list = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 0);
		// Positions 0 and 11 are ad cells, and each opens its own apk address with ACTION_VIEW.
		clickItem(list.mGridView, 0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(list).peekNextStartedActivity().getAction());
		assertEquals(server.url() + "download/card.apk", shadowOf(list).getNextStartedActivity().getDataString());
		clickItem(list.mGridView, 11);
		assertEquals(server.url() + "download/coldjoke.apk", shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void theHotMenuAndGoToHotOpenTheHotList() throws Exception {
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_IMAGE);
		clickMenu(grid, R.string.menu_hot);
		final ImageListActivity hot = startNext(grid, ImageListActivity.class);
		waitFor(() -> hot.mImageList.size() == 10);
		assertEquals("热门", ((TextView) hot.findViewById(R.id.window_title)).getText().toString());
		assertEquals(1045, hot.mImageList.get(0).id);
		assertEquals(2060, hot.mImageList.get(1).id);
		// no footer: 10 pictures and two ad cells
		assertEquals(12, hot.mGridView.getAdapter().getCount());

		// goToHot starts the list with type id -2, the same id as the single hot entry in the
		// category list.
		PictureHelper.goToHot(grid);
		assertEquals(-2, shadowOf(grid).getNextStartedActivity().getIntExtra(ImageListActivity.EXTRA_TYPE_ID, 0));
	}
}
