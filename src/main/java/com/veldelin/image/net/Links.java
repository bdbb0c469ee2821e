/*
 * Builds each request by appending a page and its query to SERVER_URL and sends it through
 * request. The resulting Response, or null on any failure, goes to a parser on the model class.
 * Only uploadComment posts a form; every other call is a GET. Each call opens and closes its own
 * connection and blocks until the answer is read, so the shown callers run it on worker threads.
 */
package com.veldelin.image.net;

import android.util.Log;

import com.veldelin.image.model.APP;
import com.veldelin.image.model.ClientInfo;
import com.veldelin.image.model.CommentState;
import com.veldelin.image.model.JComment;
import com.veldelin.image.model.Joke;
import com.veldelin.image.model.Picture;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.FileIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the content server over HTTP and hands each answer to the model's parser. A failed request
 * hands the parser null, so callers get what the parser gives for null: an empty list or null.
 */
public class Links {
	private static final String TAG = "Links";

	/** The content server's address, ending in '/'. */
	public static String SERVER_URL = "http://www.jokesite.example/";

	public List<Type> getJokeTypeList() {
		return Type.constructJokeTypeListFromResponse(request("type.asp?kind=joke", null));
	}

	public List<Type> getPictureTypeList() {
		return Type.constructJokeTypeListFromResponse(request("type.asp?kind=picture", null));
	}

	public List<Picture> getPictureList(int typeID, int page) {
		return Picture.constructPictureListFromResponse(request("list.asp?kind=picture&typeid="
				+ typeID + "&page=" + page, null));
	}

	/**
	 * Page 0 asks for the newest page; each joke tells the page it came from.
	 */
	public List<Joke> getJokeList(int typeID, int page) {
		return Joke.constructJokeListFromResponse(request("list.asp?kind=joke&typeid=" + typeID
				+ "&page=" + page, null), typeID);
	}

	/**
	 * The joke with its full text, or null.
	 */
	public Joke getJokeDetail(Joke joke) {
		// The given joke goes to the parser along with the response. JokeDetailActivity shows the
		// contentDetail of the joke that comes back.
		return Joke.constructJokeFromResponse(request("detail.asp?id=" + joke.id, null), joke);
	}

	public ClientInfo getClientInfo() {
		return ClientInfo.constructFromResponse(request("client.asp", null));
	}

	public List<APP> getSuggestApps() {
		return APP.constructAPPListFromResponse(request("apps.asp", null));
	}

	public List<JComment> getCommentList(int id, int page) {
		return JComment.constructCommentListFromResponse(request("comment.asp?id=" + id
				+ "&page=" + page, null));
	}

	public CommentState uploadComment(int id, String user, String comment) {
		try {
			// URLEncoder.encode turns spaces into '+' and other special characters into %XX bytes
			// of UTF-8, as the form content type expects. Its UnsupportedEncodingException is an
			// IOException and is handled below.
			String form = "id=" + id + "&user=" + URLEncoder.encode(user, "UTF-8") + "&comment="
					+ URLEncoder.encode(comment, "UTF-8");
			return CommentState.constructCommentStateFromResponse(request("addcomment.asp", form));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GETs the page, or POSTs the form when there is one. Returns null when the request fails.
	 */
	private Response request(String page, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(SERVER_URL + page).openConnection();
			// Setting doOutput makes HttpURLConnection send a POST; without a form the request
			// stays a GET.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 counts as a failure, even another 2xx status.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Request " + page + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read into memory before it is parsed.
			FileIO.copyStream(in, body);
			in.close();
			return new Response(body.toByteArray());
		} catch (IOException e) {
			Log.w(TAG, "Request " + page + " failed: " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early returns and the exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
