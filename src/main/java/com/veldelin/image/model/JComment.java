/*
 * Models one comment on a joke, together with list metadata repeated in each entry, and builds
 * lists of them from an XML response. Each "display" element yields one JComment whose fields come
 * from the i-th element of each named tag list. Every tag is therefore expected once per entry, in
 * document order.
 */
package com.veldelin.image.model;

import android.util.Log;

import com.veldelin.image.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class JComment {
	private static final String TAG = "JComment";

	public int jokeID;
	public String jokeTitle;
	public int count;
	public int page;
	public String user;
	public String comment;
	public String date;
	public int floor = 0;

	public JComment(int id, String title, int c, int p, String u,
			String aComment, String d, int f) {
		jokeID = id;
		jokeTitle = title;
		count = c;
		page = p;
		user = u;
		comment = aComment;
		date = d;
		floor = f;
	}

	/**
	 * Leaves jokeID, count and page at 0, floor at its initial 0, and jokeTitle null.
	 */
	public JComment(String u, String aComment, String d) {
		user = u;
		comment = aComment;
		date = d;
	}

	/**
	 * Returns an empty list for a null response. Any exception ends the loop, including a
	 * NumberFormatException from the id, count, page-count or floor text, and the comments parsed
	 * so far are returned in document order.
	 */
	public static List<JComment> constructCommentListFromResponse(Response res) {

		final List<JComment> list = new ArrayList<JComment>();
		try {
			if (res != null) {

				final Document doc = res.asDocument();

				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList idList = doc.getElementsByTagName("id");
				final NodeList titleList = doc.getElementsByTagName("biaoti");

				final NodeList countList = doc.getElementsByTagName("zongshu");
				final NodeList pageCountList = doc
						.getElementsByTagName("zongyeshu");
				final NodeList userList = doc.getElementsByTagName("yonghu");
				final NodeList commentList = doc
						.getElementsByTagName("pinglun");
				final NodeList dateList = doc.getElementsByTagName("riqi");

				final NodeList floorList = doc.getElementsByTagName("louceng");

				// The loop bound comes only from the "display" count. If another tag list is
				// shorter, item(i) returns null and the resulting NullPointerException ends
				// parsing.
				for (int i = 0; i < docList.getLength(); i++) {

					final String id = idList.item(i).getFirstChild()
							.getNodeValue();

					final String title = titleList.item(i).getFirstChild()
							.getNodeValue();

					final String count = countList.item(i).getFirstChild()
							.getNodeValue();
					final String pages = pageCountList.item(i).getFirstChild()
							.getNodeValue();

					final String comment = commentList.item(i).getFirstChild()
							.getNodeValue();
					final String user = userList.item(i).getFirstChild()
							.getNodeValue();
					final String date = dateList.item(i).getFirstChild()
							.getNodeValue();

					final String floor = floorList.item(i).getFirstChild()
							.getNodeValue();

					final JComment item = new JComment(Integer.valueOf(id),
							title, Integer.valueOf(count),
							Integer.valueOf(pages), user, comment, date,
							Integer.valueOf(floor));
					list.add(item);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
