/*
 * Feeds hand-built XML answers to the model parsers and pins down how each one reads its records:
 * the order of the result, the defaults for missing tags, and what a tag that is not a number
 * does. xml() wraps each record in a display element under root, and picture() builds one picture
 * record whose author tag can be left out.
 */
package com.veldelin.image.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.net.Response;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the parsers that read the content server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	private static Response xml(String... records) {
		StringBuilder xml = new StringBuilder("<root>");
		for (String record : records) {
			xml.append("<display>").append(record).append("</display>");
		}
		return new Response(xml.append("</root>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String picture(int id, String author, String comments) {
		return "<id>" + id + "</id><biaoti>t" + id + "</biaoti>" + (author == null ? "" : "<zuozhe>" + author + "</zuozhe>")
				+ "<riqi>d</riqi><leibie>l</leibie><leibieid>1</leibieid><tupiandizhi1>u" + id
				+ "</tupiandizhi1><tupiandizhi2>s" + id + "</tupiandizhi2><pinglun>" + comments + "</pinglun>";
	}

	@Test
	public void picturesComeNewestLastFirstAndABadNumberEndsTheList() throws Exception {
		// Records 1, 2, 3 come back as 3, 2, 1.
		List<Picture> list = Picture.constructPictureListFromResponse(xml(picture(1, "a", "0"), picture(2, "b", "5"), picture(3, null, "7")));
		assertEquals(3, list.get(0).id);
		assertEquals(1, list.get(2).id);
		// the last record's missing author leaves it empty
		assertEquals("", list.get(0).author);
		assertEquals("u3", list.get(0).imageUrl);
		assertEquals("s3", list.get(0).imageThumbnailUrl);
		assertEquals(7, list.get(0).comment);

		// Record 2's comment count is bad, so only record 3 is kept: reading runs from the last
		// record and stops at the first failure.
		list = Picture.constructPictureListFromResponse(xml(picture(1, "a", "0"), picture(2, "b", "x"), picture(3, "c", "7")));
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).id);
		assertTrue(Picture.constructPictureListFromResponse(null).isEmpty());
	}

	@Test
	public void jokesKeepDefaultsForMissingOptionalTagsAndTheDetailKeepsTheListsPage() throws Exception {
		List<Joke> list = Joke.constructJokeListFromResponse(xml("<id>5</id><biaoti>t</biaoti><zuozhe>a</zuozhe><riqi>d</riqi>"
				+ "<jianjie>&lt;b&gt;hi&lt;/b&gt;</jianjie>"), 11);
		Joke joke = list.get(0);
		// The escaped jianjie becomes <b>hi</b>, and its markup is dropped, which leaves hi.
		assertEquals("hi", joke.content);
		// The record has no leibieid, so typeID comes from the argument 11. Both page fields
		// default to 1 and popularity defaults to 0.
		assertEquals(11, joke.typeID);
		assertEquals(1, joke.currentPage);
		assertEquals(1, joke.totalPage);
		assertEquals(0, joke.popularity);

		joke.currentPage = 3;
		Joke detail = Joke.constructJokeFromResponse(xml("<biaoti>t</biaoti><zuozhe>a</zuozhe><riqi>d</riqi><leibie>l</leibie>"
				+ "<leibieid>12</leibieid><neirong>full text</neirong><jianjie>full</jianjie>"), joke);
		// The detail answer carries no id or page, so both come from the list joke passed in.
		// typeID follows the detail's leibieid of 12.
		assertEquals(5, detail.id);
		assertEquals(3, detail.currentPage);
		assertEquals(12, detail.typeID);
		assertEquals("full text", detail.contentDetail);

		// a bad page number is read outside the optional fields' try: the list ends there
		assertTrue(Joke.constructJokeListFromResponse(xml("<id>5</id><biaoti>t</biaoti><zuozhe>a</zuozhe><riqi>d</riqi>"
				+ "<leibie>l</leibie><leibieid>11</leibieid><jianjie>j</jianjie><dangqianye>x</dangqianye>"), 11).isEmpty());
	}

	@Test
	public void typesStartAtTheirLastPageAndABadCountEndsTheList() throws Exception {
		List<Type> list = Type.constructJokeTypeListFromResponse(xml(
				"<leibie>a</leibie><leibieid>1</leibieid><jieshao>i</jieshao><zongyeshu>4</zongyeshu>",
				"<leibie>b</leibie><leibieid>2</leibieid><jieshao>i</jieshao><zongyeshu>many</zongyeshu>"));
		// Types are read in order: the first record is kept, and the bad count in the second ends
		// the list.
		assertEquals(1, list.size());
		assertEquals(4, list.get(0).totalPage);
		// A type's currentPage starts at its totalPage, 4 here.
		assertEquals(4, list.get(0).currentPage);
	}

	@Test
	public void clientInfoTruncatesTheVersionAndOnlyTurnsAdsOn() throws Exception {
		// isShowAd is static, so it is cleared first. A guanggao of 0 must leave it false and a 1
		// must turn it on.
		VeldelinConfig.isShowAd = false;
		ClientInfo info = ClientInfo.constructFromResponse(xml("<banben>2.7</banben><xiazaidizhi>u</xiazaidizhi><guanggao>0</guanggao>"));
		// Version 2.7 reads as 2; a version that is not a number reads as 1.
		assertEquals(2, info.version);
		assertEquals("u", info.apkUrl);
		assertFalse(VeldelinConfig.isShowAd);
		info = ClientInfo.constructFromResponse(xml("<banben>new</banben><xiazaidizhi>u</xiazaidizhi><guanggao>1</guanggao>"));
		assertEquals(1, info.version);
		assertTrue(VeldelinConfig.isShowAd);
		// An answer with no record gives null.
		assertNull(ClientInfo.constructFromResponse(xml()));
	}

	@Test
	public void commentsAndAnswersAndAppsStopAtABadNumber() throws Exception {
		String comment = "<id>9</id><biaoti>t</biaoti><zongshu>2</zongshu><zongyeshu>1</zongyeshu><yonghu>u</yonghu>"
				+ "<pinglun>c</pinglun><riqi>d</riqi><louceng>";
		// The second comment's floor x ends the list after the first comment, whose floor 2 is
		// kept.
		List<JComment> comments = JComment.constructCommentListFromResponse(xml(comment + "2</louceng>", comment + "x</louceng>"));
		assertEquals(1, comments.size());
		assertEquals(2, comments.get(0).floor);

		CommentState state = CommentState.constructCommentStateFromResponse(xml("<id>1</id><fankui>a</fankui>", "<id>9</id><fankui>b</fankui>"));
		// Of two state records, the last one's id and answer are returned; a bad id gives null.
		assertEquals(9, state.jokeID);
		assertEquals("b", state.response);
		assertNull(CommentState.constructCommentStateFromResponse(xml("<id>x</id><fankui>b</fankui>")));

		String app = "<title>t</title><url>u</url><img>i</img><content>c</content><priority>";
		List<APP> apps = APP.constructAPPListFromResponse(xml(app + "1</priority>", app + "top</priority>"));
		assertEquals(1, apps.size());
		// toPicture gives an app the id -1 and puts its url in author.
		assertEquals(-1, apps.get(0).toPicture().id);
		assertEquals("u", apps.get(0).toPicture().author);
	}
}
