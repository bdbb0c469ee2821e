/*
 * Models a joke and parses joke lists and single jokes from XML responses, pairing the i-th
 * element of each tag list with the i-th "display" element. The list parser walks entries from
 * last to first and treats the type and paging tags as optional. The single-joke parser keeps the
 * id and paging values of a template Joke and adds contentDetail. Equality and hashing use id
 * alone.
 */
package com.veldelin.image.model;

import android.text.Html;
import android.util.Log;

import com.veldelin.image.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Joke {
	private static final String TAG = "Joke";
	
	public int id;
	public String title;
	public String author;
	public String date;
	
	public String type;
	public int typeID;
	
	public String content;
	/**
	 * Only constructJokeFromResponse sets this, from the "neirong" element; the constructor leaves
	 * it "".
	 */
	public String contentDetail = "";
	
	
	public int currentPage = 0;
	public int totalPage = 0;
	public int popularity = 0;
	
	public Joke(int mID, String mTitle, String mAuthor, String mDate,
			String mType, int mTypeID, String content,int c, int t, int p) {
		id = mID;
		title = mTitle;
		author = mAuthor;
		date = mDate;
		
		type = mType;
		typeID = mTypeID;
		
		currentPage = c;
		totalPage = t;
		popularity = p;
		
		// The argument passes through Html.fromHtml and is stored as the resulting plain text, not
		// as the HTML passed in.
		this.content = Html.fromHtml(content).toString();
	}
	
	@Override
	public boolean equals(Object o) {
		
		if(o == this)
			return true;
		if(o instanceof Joke)
			return ((Joke)o).id == id;
		return false;
	}
	
	/**
	 * Agrees with equals, which compares only id, so two Jokes with the same id hash alike even if
	 * their other fields differ.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public String toString() {
		return "Joke: id = " + id + ", tile = "
				+ title + ", author = " + author + ", date = " + date + ", type = " + type + "\nIntroduction = " + content;
	}
	
	/**
	 * Returns an empty list for a null response. Because i counts down, the list is in reverse
	 * document order: entries A, B, C come back as C, B, A. A missing required tag, or an id, page
	 * or popularity that is not a number, ends the loop and returns the jokes added so far.
	 */
	public static List<Joke> constructJokeListFromResponse(Response res, int typeID){
		
		final List<Joke> list = new ArrayList<Joke>();
		try {
			if (res != null) {
				final Document doc = res.asDocument();
				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList idList = doc.getElementsByTagName("id");
				final NodeList titleList = doc.getElementsByTagName("biaoti");
				final NodeList authorList = doc.getElementsByTagName("zuozhe");
				final NodeList dateList = doc.getElementsByTagName("riqi");
				final NodeList typeList = doc.getElementsByTagName("leibie");
				final NodeList typeIdList = doc.getElementsByTagName("leibieid");
				final NodeList contentList = doc.getElementsByTagName("jianjie");
				
				final NodeList currentPageList = doc.getElementsByTagName("dangqianye");
				final NodeList totalPageList = doc.getElementsByTagName("zongyeshu");
				final NodeList popList = doc.getElementsByTagName("dianjishu");

				for (int i = docList.getLength() - 1; i >= 0; i--) {
					final String id = idList.item(i).getFirstChild()
							.getNodeValue();

					final String title = titleList.item(i).getFirstChild()
							.getNodeValue();

					final String author = authorList.item(i).getFirstChild()
								.getNodeValue();
					final String date = dateList.item(i).getFirstChild()
							.getNodeValue();
					
					final String content = contentList.item(i).getFirstChild()
							.getNodeValue();
					

					String type = "";
					// The typeID argument is used only when the "leibieid" value can't be read or
					// parsed.
					int type_id = typeID;
					String current_page = "1";
					String total_page = "1";
					String popularity = "0";
					// missing optional fields keep their defaults
					try {
						// All reads share one try in this order, so the first failure skips the
						// rest. For example, if "leibieid" is missing, type is already set, but
						// current_page, total_page and popularity stay "1", "1" and "0".
						type = typeList.item(i).getFirstChild()
								.getNodeValue();
						type_id = Integer.valueOf(typeIdList.item(i).getFirstChild()
								.getNodeValue());
						
						current_page = currentPageList.item(i).getFirstChild()
								.getNodeValue();
						
						total_page = totalPageList.item(i).getFirstChild()
								.getNodeValue();
						
						popularity = popList.item(i).getFirstChild()
								.getNodeValue();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
					final Joke joke = new Joke(Integer.valueOf(id), title, author, date, type, type_id,
							content, Integer.valueOf(current_page), Integer.valueOf(total_page),
							Integer.valueOf(popularity));
					list.add(joke);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds a template with the given id, empty strings and zero paging and popularity, so a joke
	 * returned from here has currentPage, totalPage and popularity 0.
	 */
	public static Joke constructJokeFromResponse(Response res, int jokeID) {
		
		Joke tempJoke = new Joke(jokeID, "", "", "", "", 0, "", 0, 0, 0);
		
		return constructJokeFromResponse(res, tempJoke);
	}
	
	/**
	 * Returns null for a null response, for no "display" elements, or for any failure before the
	 * first Joke is built. With several "display" elements each one overwrites the last. id,
	 * currentPage, totalPage and popularity come from tempJoke, not from the response.
	 */
	public static Joke constructJokeFromResponse(Response res, Joke tempJoke){
		
		Joke joke = null;
		try {
			if (res != null) {
				final Document doc = res.asDocument();
				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList titleList = doc.getElementsByTagName("biaoti");
				final NodeList authorList = doc.getElementsByTagName("zuozhe");
				final NodeList dateList = doc.getElementsByTagName("riqi");
				final NodeList typeList = doc.getElementsByTagName("leibie");
				final NodeList typeIdList = doc.getElementsByTagName("leibieid");
				final NodeList neirongList = doc.getElementsByTagName("neirong");
				final NodeList contentList = doc.getElementsByTagName("jianjie");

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
					
					final String contentDetail = neirongList.item(i).getFirstChild()
							.getNodeValue();
					
					final String content = contentList.item(i).getFirstChild()
							.getNodeValue();

					joke = new Joke(tempJoke.id, title, author, date, type, Integer.valueOf(type_id),
							content, tempJoke.currentPage, tempJoke.totalPage, tempJoke.popularity);
					
					joke.contentDetail = contentDetail;
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return joke;
	}

}
