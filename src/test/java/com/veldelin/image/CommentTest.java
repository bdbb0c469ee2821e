/*
 * Robolectric tests of the comment screen reached from a picture viewer's menu: paging through the
 * server's comments, posting a new one, and closing when no picture is given. openComments walks
 * from the grid to the list and the viewer, starts the comment screen and keeps its ListView in
 * rows. row() then reads that ListView by position and view id, so every test must call
 * openComments first.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Picture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestCase {
	private ListView rows;

	/** The comments of the newest picture of the first category, from its viewer's menu. */
	private CommentActivity openComments() throws Exception {
		PictureView viewer = openViewer(openList(openGrid(TypeGridActivity.TYPE_IMAGE), 0), 0);
		clickMenu(viewer, R.string.comment);
		CommentActivity comments = startNext(viewer, CommentActivity.class);
		rows = (ListView) comments.findViewById(R.id.listView_content);
		// Eleven rows are the first page of ten comments plus the load-more footer.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 11);
		return comments;
	}

	private String row(int position, int view) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(view)).getText().toString();
	}

	@Test
	public void listsTheCommentsNewestFirstPageByPage() throws Exception {
		CommentActivity comments = openComments();
		// The picture has 23 comments, so the newest is floor 23.
		assertEquals("第23条评论", row(0, R.id.comment_content));
		assertEquals("网友23 23楼", row(0, R.id.comment_user));
		assertEquals("2011-12-20", row(0, R.id.comment_time));

		// Position 10 is the footer. Each tap adds a page of ten, taking the rows from 11 to 21,
		// and then the last 3 make 24, with the oldest comment at row 22.
		View footer = rows.getAdapter().getView(10, null, rows);
		// a quick second tap while the page loads fetches it only once
		footer.performClick();
		footer.performClick();
		waitFor(() -> rows.getAdapter().getCount() == 21);
		footer.performClick();
		waitFor(() -> rows.getAdapter().getCount() == 24);
		assertEquals("网友1 1楼", row(22, R.id.comment_user));
		// With all 23 comments shown, one more tap only shows the all-loaded toast.
		footer.performClick();
		waitFor(() -> comments.getString(R.string.load_all_pages).equals(ShadowToast.getTextOfLatestToast()));

		// Getting the latest drops the loaded pages and goes back to the first ten plus the
		// footer.
		clickMenu(comments, R.string.menu_get_latest);
		waitFor(() -> rows.getAdapter().getCount() == 11);
	}

	@Test
	public void postingChecksTheFieldsAndSendsTheComment() throws Exception {
		CommentActivity comments = openComments();
		EditText text = (EditText) comments.findViewById(R.id.editText_comment);
		EditText name = (EditText) comments.findViewById(R.id.editText_name);
		View send = comments.findViewById(R.id.btn_Comment);
		// Text made only of spaces counts as empty, and the comment text is checked before the
		// name.
		text.setText("  ");
		send.performClick();
		assertEquals(comments.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		text.setText("好看");
		send.performClick();
		assertEquals(comments.getString(R.string.name_null), ShadowToast.getTextOfLatestToast());

		name.setText("小明");
		send.performClick();
		// A sent comment clears the text box and keeps the name in LaifudaoData.userName for later
		// posts.
		waitFor(() -> ShadowToast.showedToast("提交成功，谢谢你的评论"));
		assertEquals("", text.getText().toString());
		assertEquals("小明", LaifudaoData.userName);
		clickMenu(comments, R.string.menu_get_latest);
		waitFor(() -> row(0, R.id.comment_user).equals("小明 24楼"));
		assertEquals("好看", row(0, R.id.comment_content));
		// The first picture that getPictureList(1, 3) returns now carries 24 comments, one more
		// than the 23 listed above.
		Picture newest = VeldelinConfig.getNetworkLink().getPictureList(1, 3).get(0);
		assertEquals(24, newest.comment);

		// With the server stopped the post fails, and the failure toast shows instead.
		server.stop();
		text.setText("再来");
		send.performClick();
		waitFor(() -> ShadowToast.showedToast(comments.getString(R.string.comment_failed)));
	}

	@Test
	public void withoutAPictureIdTheScreenCloses() {
		// An Intent with no picture id makes the screen finish during create.
		Intent intent = new Intent(context(), CommentActivity.class);
		assertTrue(Robolectric.buildActivity(CommentActivity.class, intent).create().get().isFinishing());
	}
}
