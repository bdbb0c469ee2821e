/*
 * Reads the reply to a posted comment, using only the last "display" element's "id" and "fankui"
 * values, and gives a CommentState or null.
 */
package com.veldelin.image.model;

import android.util.Log;

import com.veldelin.image.net.Response;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CommentState {
	private static final String TAG = "CommentState";
	
	public int jokeID;
	public String response;
	
	public CommentState(int id, String res) {
		jokeID = id;
		response = res;
	}
	
	public static CommentState constructCommentStateFromResponse(Response res){
		
		CommentState state = null;
		try {
			if (res != null) {
				final Document doc = res.asDocument();
				
				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList idList = doc.getElementsByTagName("id");
				final NodeList fankuiList = doc.getElementsByTagName("fankui");
				
				// With no "display" elements, index is -1 and null is returned. With three, index
				// 2 reads the third "id" and the third "fankui". A non-numeric id throws inside
				// Integer.valueOf and also yields null.
				final int index = docList.getLength() - 1;
				if (index >= 0) {
					final String id = idList.item(index).getFirstChild()
							.getNodeValue();

					final String response = fankuiList.item(index).getFirstChild()
								.getNodeValue();
							
					state = new CommentState(Integer.valueOf(id), response);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

}
