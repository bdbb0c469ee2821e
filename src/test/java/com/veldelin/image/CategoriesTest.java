/*
 * Robolectric tests of the jobs fed by the test server's category list, client-version reply and
 * suggested-app list, driven through the AppTestCase helpers (openGrid, startServer, waitFor,
 * clickItem and the rest). Each test opens a screen and waits until the background loads have
 * filled the shared LaifudaoData state or shown a dialog. It then checks the views, the stored
 * preferences or the next started Intent. Several checks read static fields such as
 * LaifudaoData.mTypeListFormNet and VeldelinConfig.isShowAd, so they rely on the screen just
 * opened having set that state.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.JokeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs that rest on the server's categories, client info and suggested apps. */
public class CategoriesTest extends AppTestCase {

	@Test
	public void theGridKeepsThePageCountsForTheNextStart() throws Exception {
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_IMAGE);
		// one hot list, whatever the number of categories
		assertEquals(1, LaifudaoData.mTypeListFormNet.stream().filter(type -> type.typeID == -2).count());
		// Page counts are saved per category id under "type_totalpage_<id>": category 1 has 3
		// pages and category 3 has 1.
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(grid).getInt("type_totalpage_1", 0));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(grid).getInt("type_totalpage_3", 0));

		// Emptying the in-memory list, clearing the loaded flag and stopping the server force the
		// second grid to rebuild its categories from what the first start stored.
		LaifudaoData.mTypeListFormNet.clear();
		LaifudaoData.mIsTypeLoaded = false;
		server.stop();
		openGrid(TypeGridActivity.TYPE_IMAGE);
		// The lookup uses a Type that carries only id 1, so it depends on Type equality matching
		// on the id alone; totalPage and currentPage both come back as the saved count of 3.
		Type known = LaifudaoData.mTypeListFormNet.get(LaifudaoData.mTypeListFormNet.indexOf(new Type(1, "", "")));
		assertEquals(3, known.totalPage);
		assertEquals(3, known.currentPage);
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
		// As the list tests' counts show, startServer's pair makes the server send the second
		// string where it would send the first, so the client reply carries 2 instead of 1.
		startServer("client|1|", "client|2|");
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_IMAGE);
		// the version check runs beside the loads that openGrid waits for
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(grid.getString(R.string.update_title), shadowOf(update).getTitle());
		// Accepting the dialog hands the apk address under the server's download path to another
		// app with ACTION_VIEW.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
		Intent download = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.url() + "download/christmas.apk", download.getDataString());
	}

	@Test
	public void theSameVersionOffersNoUpdate() throws Exception {
		// the ad switch is read with the version: once it is on, the check is over
		startServer("christmas.apk|0", "christmas.apk|1");
		openGrid(TypeGridActivity.TYPE_IMAGE);
		waitFor(() -> VeldelinConfig.isShowAd);
		// The pause gives a late update dialog time to appear, so the null check below does not
		// pass merely because the check was still running.
		Thread.sleep(200);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theTypeListShowsEachKindsCategoriesAndOpensTheirLists() throws Exception {
		// Each row holds the kind, its first category's name and introduction, and the list screen
		// that category must open.
		String[][] kinds = { { TypeListActivity.TYPE_JOKE, "冷笑话", "冷到你发抖", JokeListActivity.class.getName() },
				{ TypeListActivity.TYPE_IMAGE, "怪事", "天下奇闻怪事", ImageListActivity.class.getName() } };
		for (String[] kind : kinds) {
			Intent intent = new Intent(context(), TypeListActivity.class).putExtra(TypeListActivity.EXTRA_TYPE, kind[0]);
			final TypeListActivity types = Robolectric.buildActivity(TypeListActivity.class, intent).setup().get();
			waitFor(() -> types.mListView.getAdapter() != null);
			// The joke kind lists 6 categories and the picture kind 7.
			assertEquals(kind[0].equals(TypeListActivity.TYPE_JOKE) ? 6 : 7, types.mListView.getAdapter().getCount());
			View row = types.mListView.getAdapter().getView(0, null, types.mListView);
			assertEquals(kind[1], ((TextView) row.findViewById(R.id.type_name)).getText().toString());
			assertEquals(kind[2], ((TextView) row.findViewById(R.id.type_introduce)).getText().toString());

			// Tapping the first row must start the kind's list screen with the category name in
			// the "type_name" extra.
			clickItem(types.mListView, 0);
			Intent open = shadowOf(types).getNextStartedActivity();
			assertEquals(kind[3], open.getComponent().getClassName());
			assertEquals(kind[1], open.getStringExtra("type_name"));
		}
	}

	@Test
	public void suggestedAppsShowWithTheirIconsAndOpenTheirApk() throws Exception {
		VeldeLinDaoActivity home = Robolectric.buildActivity(VeldeLinDaoActivity.class).setup().get();
		// getSuggestApps starts the suggested-app screen from home, and startNext then builds it.
		JokeHelper.getSuggestApps(home);
		final SuggestAppActivity apps = startNext(home, SuggestAppActivity.class);
		final ListView list = (ListView) apps.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("冷笑话大全", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
		assertEquals("每天一个冷笑话", ((TextView) row.findViewById(R.id.app_feature)).getText().toString());
		final ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
		// The icon starts as the suggest_app_icon drawable, so any other drawable means the
		// downloaded icon has been set.
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.suggest_app_icon);

		// Tapping a row asks first, and only the positive button opens that app's apk address.
		clickItem(list, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(apps.getString(R.string.down_load_app), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(apps).peekNextStartedActivity() != null);
		assertEquals(server.url() + "download/coldjoke.apk", shadowOf(apps).getNextStartedActivity().getDataString());
	}
}
