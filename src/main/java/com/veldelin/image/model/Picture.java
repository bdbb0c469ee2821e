/*
 * Models an image entry and parses picture lists and single pictures from XML responses, pairing
 * the i-th element of each tag list with the i-th "display" element. The list parser walks entries
 * from last to first, treats the author tag as optional, and takes the full and thumbnail URLs
 * from two separate tags. The single-picture parser takes its id from the caller and both URLs
 * from one tag. Equality compares id only.
 */
package com.veldelin.image.model;

import android.util.Log;

import com.veldelin.image.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Picture {
	private static final String TAG = "Picture";

	public int id;
	public String title;
	public String author;
	public String date;

	public String type;
	public int typeID;

	public String imageUrl;
	public String imageThumbnailUrl;
	
	public int comment;

	/**
	 * The thumbnail URL comes before the full URL in the argument order, the reverse of the field
	 * declarations. APP.toPicture and both parsers follow this order.
	 */
	public Picture(int mID, String mTitle, String mAuthor,
			String mDate, String mType, int mTypeID,
			String mThumbnailUrl, String mUrl, int mComment) {
		id = mID;
		title = mTitle;
		author = mAuthor;
		date = mDate;

		type = mType;
		typeID = mTypeID;

		imageThumbnailUrl = mThumbnailUrl;
		imageUrl = mUrl;
		comment = mComment;
	}

	@Override
	public boolean equals(Object o) {

		if (o == this)
			return true;
		if (o instanceof Picture)
			return ((Picture) o).id == id;
		return false;
	}

	/**
	 * Returns an empty list for a null response. Entries A, B, C in the document come back as C,
	 * B, A. Apart from author, any missing tag, or an id, type id or comment count that is not a
	 * number, ends the loop and returns the pictures added so far.
	 */
	public static List<Picture> constructPictureListFromResponse(Response res) {

		final List<Picture> list = new ArrayList<Picture>();
		try {
			if (res != null) {
				final Document doc = res.asDocument();
				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList idList = doc.getElementsByTagName("id");
				final NodeList titleList = doc.getElementsByTagName("biaoti");
				final NodeList authorList = doc.getElementsByTagName("zuozhe");
				final NodeList dateList = doc.getElementsByTagName("riqi");
				final NodeList typeList = doc.getElementsByTagName("leibie");
				final NodeList typeIdList = doc
						.getElementsByTagName("leibieid");
				final NodeList imageList = doc
						.getElementsByTagName("tupiandizhi1");
				final NodeList imageThumbList = doc
						.getElementsByTagName("tupiandizhi2");
				
				final NodeList pinglunList = doc
						.getElementsByTagName("pinglun");

				// Logging the "tupiandizhi1" count next to the "display" count shows when the two
				// lists differ in length.
				Log.d(TAG, "image list size = " + imageList.getLength());
				Log.d(TAG, "docList size = " + docList.getLength());

				for (int i = docList.getLength() - 1; i >= 0; i--) {
					final String id = idList.item(i).getFirstChild()
							.getNodeValue();

					final String title = titleList.item(i).getFirstChild()
							.getNodeValue();

					// A missing or textless "zuozhe" is caught here, so the entry still gets built
					// with author "".
					String author = "";
					try {
						author = authorList.item(i).getFirstChild()
								.getNodeValue();
					} catch (Exception e) {
						e.printStackTrace();
					}

					final String date = dateList.item(i).getFirstChild()
							.getNodeValue();
					final String type = typeList.item(i).getFirstChild()
							.getNodeValue();
					final String type_id = typeIdList.item(i).getFirstChild()
							.getNodeValue();
					final String url = imageList.item(i).getFirstChild()
							.getNodeValue();

					final String urlThumbnail = imageThumbList.item(i)
							.getFirstChild().getNodeValue();
					
					final String pinglun = pinglunList.item(i)
							.getFirstChild().getNodeValue();
					final Picture picture = new Picture(Integer.valueOf(id),
							title, author, date, type,
							Integer.valueOf(type_id), urlThumbnail, url, Integer.valueOf(pinglun));
					list.add(picture);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public String toString() {
		return "Picture: id = " + id + ", tile = " + title + ", author = "
				+ author + ", date = " + date + ", type = " + type
				+ "\nImageUrl = " + imageUrl + "\nImageThumbnailUrl = "
				+ imageThumbnailUrl;
	}

	/**
	 * Returns null for a null response, for no "display" elements, or for a failure before the
	 * first Picture is built. Later "display" elements overwrite earlier ones. The id is the
	 * caller's argument, not read from the response.
	 */
	public static Picture constructPictureFromResponse(Response res, int id) {

		Picture picture = null;
		try {
			if (res != null) {
				final Document doc = res.asDocument();

				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList titleList = doc.getElementsByTagName("biaoti");
				final NodeList authorList = doc.getElementsByTagName("zuozhe");
				final NodeList dateList = doc.getElementsByTagName("riqi");
				final NodeList typeList = doc.getElementsByTagName("leibie");
				final NodeList typeIdList = doc
						.getElementsByTagName("leibieid");
				final NodeList imageList = doc
						.getElementsByTagName("tupiandizhi1");
				final NodeList pinglunList = doc
						.getElementsByTagName("pinglun");

				for (int i = 0; i < docList.getLength(); i++) {

					final String title = titleList.item(i).getFirstChild()
							.getNodeValue();
					final String author = authorList.item(i).getFirstChild()
							.getNodeValue();
					final String date = dateList.item(i).getFirstChild()
							.getNodeValue();
					final String type = typeList.item(i).getFirstChild()
							.getNodeValue();
					final String type_id = typeIdList.item(i).getFirstChild()
							.getNodeValue();

					final String url = imageList.item(i).getFirstChild()
							.getNodeValue();
					// The thumbnail is the node after the first child of the same "tupiandizhi1"
					// element. If that element has only one child, getNextSibling returns null,
					// the call throws, and the catch below returns picture as it stood.
					final String urlThumbnail = imageList.item(i)
							.getFirstChild().getNextSibling().getNodeValue();

					final String pinglun = pinglunList.item(i)
							.getFirstChild().getNodeValue();
					picture = new Picture(id, title, author, date, type,
							Integer.valueOf(type_id), urlThumbnail, url, Integer.valueOf(pinglun));
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picture;
	}

}
