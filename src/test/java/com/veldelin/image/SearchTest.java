/*
 * Drives the search dialog that the app's menus open, and checks where each search leads: the
 * result list, the keyword marked in a title, the screens a result opens, and the toasts for no
 * result or a blank keyword. Every search goes through search(), which types into the newest
 * dialog and presses OK. Most then go through results(), which takes the activity that OK started
 * and waits until its list has an adapter. The joke test turns VeldelinConfig.isShowJoke on before
 * it opens the joke grid.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestCase {

	/** Searches from the activity's menu; returns the dialog after OK. */
	private static AlertDialog search(Activity from, String keyword) {
		clickMenu(from, R.string.menu_search);
		// The dialog is looked up right after the menu click, so it is the one this click opened.
		// It is returned so that callers can check whether OK closed it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.serach_keyword)).setText(keyword);
		dialog.findViewById(R.id.search_ok).performClick();
		return dialog;
	}

	/**
	 * Waits until the list has an adapter or the activity finishes, then checks the item count,
	 * which includes the ad cell where the grid shows one. A search with no match finishes the
	 * activity instead of filling a list, so that case is checked without this helper.
	 */
	private static SearchResultActivity results(Activity from, int count, int listId) throws Exception {
		final SearchResultActivity result = startNext(from, SearchResultActivity.class);
		final AdapterView<?> list = (AdapterView<?>) result.findViewById(listId);
		waitFor(() -> list.getAdapter() != null || result.isFinishing());
		assertEquals(count, list.getAdapter().getCount());
		return result;
	}

	@Test
	public void findsTheLoadedPicturesByTitleInAnyCaseAndMarksTheKeyword() throws Exception {
		ImageListActivity pictures = openList(openGrid(TypeGridActivity.TYPE_IMAGE), 0);
		assertFalse(search(pictures, "No.4").isShowing());
		// six pictures and the ad cell in front
		SearchResultActivity result = results(pictures, 7, R.id.gridview);
		GridView grid = (GridView) result.findViewById(R.id.gridview);
		// Position 1 holds the first picture, because position 0 holds the ad cell.
		TextView title = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.title);
		Spanned marked = (Spanned) title.getText();
		// The text under the first BackgroundColorSpan in the title must be the keyword No.4.
		assertEquals("No.4", marked.subSequence(marked.getSpanStart(marked.getSpans(0, marked.length(), BackgroundColorSpan.class)[0]),
				marked.getSpanEnd(marked.getSpans(0, marked.length(), BackgroundColorSpan.class)[0])).toString());
		clickItem(grid, 1);
		Intent open = shadowOf(result).getNextStartedActivity();
		assertEquals(PictureView.class.getName(), open.getComponent().getClassName());
		// Grid positions sit one above picture indexes because of the ad cell: position 1 opens
		// index 0 and position 6 opens index 5. The list id handed to PictureView is checked as
		// -3.
		assertEquals(-3, open.getIntExtra(PictureView.EXTRA_IMAGE_LIST_ID, 0));
		assertEquals(0, open.getIntExtra(PictureView.EXTRA_IMAGE_INDEX, -1));
		clickItem(grid, 6);
		assertEquals(5, shadowOf(result).getNextStartedActivity().getIntExtra(PictureView.EXTRA_IMAGE_INDEX, -1));
		clickItem(grid, 0);
		// The ad cell opens a link built on the content server's own address.
		assertEquals(server.url() + "download/card.apk", shadowOf(result).getNextStartedActivity().getDataString());

		// Upper-case NO.45 still finds one picture, which shows as two cells together with the ad
		// cell.
		search(pictures, "NO.45");
		results(pictures, 2, R.id.gridview);
		search(pictures, "圣诞树");
		// With no match there is no list to wait for: the result activity finishes and shows the
		// no-result toast.
		SearchResultActivity none = startNext(pictures, SearchResultActivity.class);
		waitFor(() -> none.isFinishing());
		assertTrue(ShadowToast.showedToast(none.getString(R.string.search_result_null)));
	}

	@Test
	public void anEmptyKeywordOpensNothingAndCancelClosesTheDialog() throws Exception {
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_IMAGE);
		// A keyword of a single space counts as empty: a toast is shown, nothing is started and
		// the dialog stays open.
		AlertDialog dialog = search(grid, " ");
		assertEquals(grid.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.search_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withJokesFindsThemByTitleOrTextAndOpensTheDetail() throws Exception {
		VeldelinConfig.isShowJoke = true;
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_JOKE);
		clickItem((GridView) grid.findViewById(R.id.type_gridview), 0);
		startNext(grid, JokeListActivity.class);
		// The joke list of type 11 is opened first, and its five jokes are awaited, so that they
		// are loaded before the search runs.
		waitFor(() -> LaifudaoData.mJokeLists.get("11").size() == 5);

		// Lower-case no.25 matches a title, while the second keyword is found in one joke's text.
		search(grid, "no.25");
		results(grid, 1, R.id.listview);
		search(grid, "猫咪");
		SearchResultActivity result = results(grid, 1, R.id.listview);
		clickItem((ListView) result.findViewById(R.id.listview), 0);
		final JokeDetailActivity detail = startNext(result, JokeDetailActivity.class);
		final TextView text = (TextView) detail.findViewById(R.id.content);
		// The detail text arrives later, so the check waits until the text starts with the joke's
		// full content.
		waitFor(() -> text.getText().toString().startsWith("猫咪把圣诞树上的彩球一个个拨到地上"));
	}

	@Test
	public void uploadTellsHowToUpload() throws Exception {
		TypeGridActivity grid = openGrid(TypeGridActivity.TYPE_IMAGE);
		clickMenu(grid, R.string.upload_joke);
		AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(grid.getString(R.string.upload_joke), shadowOf(how).getTitle());
		assertEquals(grid.getString(R.string.upload_joke_content), shadowOf(how).getMessage());
	}
}
