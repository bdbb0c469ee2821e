/*
 * Holds one app entry read from an XML response and can turn it into a Picture.
 * constructAPPListFromResponse builds one APP per "display" element by pairing the i-th "title",
 * "url", "img", "content" and "priority" elements by their position in the document, and toPicture
 * maps an entry onto the Picture fields.
 */
package com.veldelin.image.model;

import android.util.Log;

import com.veldelin.image.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class APP {
	private static final String TAG = "APP";
	
	public String title;
	public String apkUrl;
	
	public String imgUrl;
	
	public String feature;
	
	public int priority;
	
	public APP(String mTitle, String mApkUrl, String mImgUrl, String mFeature, int mPriority) {
		title = mTitle;
		apkUrl = mApkUrl; 
		imgUrl = mImgUrl;
		feature = mFeature;
		priority = mPriority;
	}
	
	@Override
	public String toString() {
		return "Joke: title = " + title + ", \n apkUrl = "
				+ apkUrl + ",\n imgUrl = " + imgUrl + ", \nfeature = " + feature + ", priority = " + priority;
	}
	
	/**
	 * Returns an empty list when res is null. Any exception ends the loop and returns only the
	 * entries added before it, such as a missing element, an element with no text child, or a
	 * priority that is not an integer.
	 */
	public static List<APP> constructAPPListFromResponse(Response res){
		
		List<APP> appList = new ArrayList<APP>();
		try {
			if (res != null) {
				final Document doc = res.asDocument();
				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList titleList = doc.getElementsByTagName("title");
				final NodeList urlList = doc.getElementsByTagName("url");
				final NodeList imgList = doc.getElementsByTagName("img");
				final NodeList contentList = doc.getElementsByTagName("content");
				final NodeList priList = doc.getElementsByTagName("priority");

				for (int i = 0; i < docList.getLength(); i++) {
					final String title = titleList.item(i).getFirstChild()
							.getNodeValue();

					final String apkUrl = urlList.item(i).getFirstChild()
								.getNodeValue();

					final String img = imgList.item(i).getFirstChild()
								.getNodeValue();
					final String feature = contentList.item(i).getFirstChild()
								.getNodeValue();
					final String priorityStr = priList.item(i).getFirstChild()
							.getNodeValue();

					final APP app = new APP(title, apkUrl, img, feature, Integer.parseInt(priorityStr));
					appList.add(app);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appList;
	}

	/**
	 * Maps to Picture with id -1, apkUrl in the author slot, an empty date, type "-4" and typeID
	 * -4. imgUrl serves as both thumbnail and full image, and the comment count is 0.
	 */
	public Picture toPicture() {
		return new Picture(-1, title, apkUrl, "", "-4", 
				- 4, imgUrl, imgUrl, 0);
	}

}
