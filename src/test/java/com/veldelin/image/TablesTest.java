/*
 * Runs each table class against the database that a JokeDB opens in Robolectric's application
 * context. A fresh JokeDB is made before each test and closed after it. Each test inserts a
 * repeated id, checks that the first row stays, then queries and deletes.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldelin.image.db.ImageListTable;
import com.veldelin.image.db.JokeDB;
import com.veldelin.image.db.JokeListTable;
import com.veldelin.image.db.TempImageListTable;
import com.veldelin.image.model.Joke;
import com.veldelin.image.model.Picture;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tables that DBHelper creates: insert with a repeated id, query and delete. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	private JokeDB db;

	@Before
	public void open() {
		db = new JokeDB(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * The seventh argument ends up as imageThumbnailUrl and the eighth as imageUrl, as the checks
	 * on id 3 in the image test show.
	 */
	private static Picture picture(int id, int type) {
		return new Picture(id, "t" + id, "a", "d", "l", type, "s" + id, "u" + id, 2);
	}

	@Test
	public void jokeListTableKeepsTheFirstOfARepeatedId() {
		JokeListTable table = new JokeListTable(db.getDatabase());
		Joke joke = new Joke(7, "t", "a", "d", "l", 11, "short", 0, 0, 3);
		joke.contentDetail = null;
		assertTrue(table.insert(joke));
		// insert changes the joke it is given: a null contentDetail comes back as short, the text
		// passed to the constructor.
		assertEquals("short", joke.contentDetail);
		assertFalse(table.insert(new Joke(7, "other", "a", "d", "l", 11, "x", 0, 0, 0)));
		assertTrue(table.insert(new Joke(9, "t9", "a", "d", "l", 12, "y", 0, 0, 0)));

		List<Joke> all = table.query();
		// Ids 7 then 9 were inserted, and the query returns them as 9, 7.
		assertEquals(Arrays.asList(9, 7), Arrays.asList(all.get(0).id, all.get(1).id));
		// The refused second insert of id 7 left title t and popularity 3 in place.
		assertEquals("t", table.query(7).title);
		assertEquals(3, table.query(7).popularity);
		assertNull(table.query(8));
		assertEquals(1, table.delete(joke));
		// Returns the number of rows removed: one, because id 7 was already deleted.
		assertEquals(1, table.deleteAll());
		assertTrue(table.query().isEmpty());
	}

	@Test
	public void imageListTableQueriesByTypeNewestFirst() {
		ImageListTable table = new ImageListTable(db.getDatabase());
		table.insert(picture(1, 4));
		table.insert(picture(3, 4));
		table.insert(picture(2, 5));
		// Id 3 again, with title again; the t3 check below shows the first row stayed.
		table.insert(new Picture(3, "again", "a", "d", "l", 4, "s", "u", 0));
		List<Picture> type4 = table.query(4);
		assertEquals(2, type4.size());
		assertEquals(3, type4.get(0).id);
		assertEquals("t3", type4.get(0).title);
		assertEquals("u3", type4.get(0).imageUrl);
		assertEquals("s3", type4.get(0).imageThumbnailUrl);
		assertEquals(1, table.delete(type4.get(0)));
		assertEquals(1, table.query(4).size());
	}

	@Test
	public void tempImageListTableDeletesOneTypeOnly() {
		TempImageListTable table = new TempImageListTable(db.getDatabase());
		table.insert(Arrays.asList(picture(2, 1), picture(1, 1), picture(2, 1), picture(5, 2)));
		// Inserting 2, 1, 2 and 5 keeps one row per id, and type 1 reads back as 2, 1.
		assertEquals(Arrays.asList(2, 1), Arrays.asList(table.queryList(1).get(0).id, table.queryList(1).get(1).id));
		// Removes the two rows of type 1 and leaves the picture of type 2.
		assertEquals(2, table.deleteAll(1));
		assertTrue(table.queryList(1).isEmpty());
		assertEquals(1, table.queryList(2).size());
		assertEquals(1, table.delete(picture(5, 2)));
	}
}
