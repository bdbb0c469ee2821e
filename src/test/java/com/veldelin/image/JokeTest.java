/*
 * Robolectric tests of the joke side: the home buttons, a joke category's list paged from the
 * server, the detail screen, and restoring kept jokes at launch. The lists live in the static
 * LaifudaoData.mJokeLists, keyed by the category id as a string. That is why openJokes waits on
 * the list for "11" rather than on the screen, and later tests read and clear that same map.
 * Loaded jokes are also written to JokeListTable, which the launch screen reads back.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.db.JokeDB;
import com.veldelin.image.db.JokeListTable;
import com.veldelin.image.model.Joke;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class JokeTest extends AppTestCase {

	@Test
	public void theTwoButtonsOpenTheJokeAndThePictureCategories() throws Exception {
		VeldeLinDaoActivity home = Robolectric.buildActivity(VeldeLinDaoActivity.class).setup().get();
		// The joke button opens the grid of joke categories at once: 6 cells, the first being
		// category 11.
		home.findViewById(R.id.button_joke).performClick();
		TypeGridActivity jokes = startNext(home, TypeGridActivity.class);
		GridView cells = (GridView) jokes.findViewById(R.id.type_gridview);
		assertEquals(6, cells.getAdapter().getCount());
		assertEquals(11, ((com.veldelin.image.model.Type) cells.getAdapter().getItem(0)).typeID);
		// The picture button starts the same grid screen with the image kind.
		home.findViewById(R.id.button_picture).performClick();
		assertEquals(TypeGridActivity.TYPE_IMAGE, shadowOf(home).getNextStartedActivity().getStringExtra(TypeGridActivity.EXTRA_TYPE));
	}

	private static JokeListActivity openJokes() throws Exception {
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_JOKE);
		clickItem((GridView) grid.findViewById(R.id.type_gridview), 0);
		JokeListActivity jokes = startNext(grid, JokeListActivity.class);
		final List<Joke> list = LaifudaoData.mJokeLists.get("11");
		// 25 jokes in pages of 20 leave 5 on the newest page, ids 11025 to 11021.
		waitFor(() -> list.size() == 5);
		return jokes;
	}

	@Test
	public void aJokeCategoryListsItsJokesPageByPageAndKeepsThem() throws Exception {
		JokeListActivity jokes = openJokes();
		assertEquals("冷笑话", ((TextView) jokes.findViewById(R.id.window_title)).getText().toString());
		ListView list = (ListView) jokes.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("冷笑话 No.25", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("圣诞老人", ((TextView) row.findViewById(R.id.author)).getText().toString());
		assertEquals("2011-12-25", ((TextView) row.findViewById(R.id.date)).getText().toString());
		// The row shows the text cut to 14 characters, while the detail screen shows all of it.
		assertEquals(14, ((TextView) row.findViewById(R.id.content)).getText().length());

		// the category opened again goes on below the page already shown
		jokes = Robolectric.buildActivity(JokeListActivity.class, jokes.getIntent()).setup().get();
		list = (ListView) jokes.findViewById(R.id.listview);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		final List<Joke> kept = LaifudaoData.mJokeLists.get("11");
		waitFor(() -> kept.size() == 25);
		assertEquals(11001, kept.get(24).id);
		// No page is left, so the next tap shows the all-loaded toast at once, with nothing to
		// wait for.
		footer.performClick();
		assertEquals(jokes.getString(R.string.load_all_pages), ShadowToast.getTextOfLatestToast());

		// All 25 jokes are also kept in JokeListTable.
		JokeDB db = new JokeDB(jokes);
		assertEquals(25, new JokeListTable(db.getDatabase()).query().size());
		db.close();
	}

	@Test
	public void aTappedJokeShowsItsFullText() throws Exception {
		JokeListActivity jokes = openJokes();
		// Row 1 is joke No.24. Its title shows at once, while the full text arrives later.
		clickItem((ListView) jokes.findViewById(R.id.listview), 1);
		final JokeDetailActivity detail = startNext(jokes, JokeDetailActivity.class);
		assertEquals("冷笑话 No.24", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		final TextView text = (TextView) detail.findViewById(R.id.content);
		waitFor(() -> text.getText().toString().equals("老师问：“为什么圣诞老人从烟囱进来？”小明答：“因为门口有保安，他没有访客证。”"));
	}

	@Test
	public void theStartPutsTheKeptJokesIntoTheListsByCategory() throws Exception {
		openJokes();
		// After the map is cleared, starting the launch screen refills mJokeLists from the table,
		// newest first.
		LaifudaoData.mJokeLists.clear();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> LaifudaoData.mJokeLists.get("11") != null);
		List<Joke> restored = LaifudaoData.mJokeLists.get("11");
		assertEquals(5, restored.size());
		assertEquals(11025, restored.get(0).id);
	}
}
