/*
 * Parses a version response into a ClientInfo that holds an integer version and a download URL,
 * and may switch on the shared static VeldelinConfig.isShowAd flag as a side effect. Each
 * "display" element overwrites the result, so the last one wins. The method returns null if res is
 * null, if there are no "display" elements, or if parsing throws before the first object is built.
 */
package com.veldelin.image.model;

import android.util.Log;

import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.net.Response;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ClientInfo {
	private static final String TAG = "ClientInfo";
	
	public int version;
	public String apkUrl;
	
	public ClientInfo(int mVersion, String mUrl) {
		version = mVersion;
		apkUrl = mUrl;
	}
	
	
	public static ClientInfo constructFromResponse(Response res){
		
		ClientInfo clientInfo = null;
		try {
			if (res != null) {
				final Document doc = res.asDocument();
				
				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList versionList = doc.getElementsByTagName("banben");
				final NodeList urlList = doc.getElementsByTagName("xiazaidizhi");
				final NodeList adList = doc.getElementsByTagName("guanggao");
				
				for (int i = 0; i < docList.getLength(); i++) {
					
					String versionName = versionList.item(i).getFirstChild().getNodeValue();
					final String url = urlList.item(i).getFirstChild()
								.getNodeValue();
					
					final String showAd = adList.item(i).getFirstChild()
							.getNodeValue();
					
					int v = 1;
					try {
						// Parsing as a float and then casting truncates toward zero, so "2.7"
						// gives 2. An unparseable value keeps the default 1.
						v = (int) Float.parseFloat(versionName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					try {
						int ad = Integer.parseInt(showAd);
						// only switches ads on; any other value leaves the setting as it is
						if (ad == 1) {
							VeldelinConfig.isShowAd = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Log.d(TAG, "Got latest version:" + versionName + ":" + v);
							
					clientInfo = new ClientInfo(v, url);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientInfo;
	}

}
