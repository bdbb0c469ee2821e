/*
 * Runs the Sina weibo OAuth login through one shared SinaWeibo client. getAuthorizeUrl stores a
 * request token and returns its login page. Once accessToken and mUserSpID are set,
 * loadCurrentUserInfo signs the client with that token and looks up the user.
 */
package com.veldelin.image.weibo.sina;

import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

/**
 * The Sina weibo login that VeldelinOAuthActivity completes on its callback address.
 */
public class SinaLoginHelper {
	public static final String CALLBACK_URL = "android://VeldelinOAuthActivity/sina";

	public static SinaWeibo mWeibo = new SinaWeibo();
	public static RequestToken requestToken;
	public static AccessToken accessToken;

	/**
	 * The weibo client with the signed-in user.
	 */
	public static class SinaWeibo extends Weibo {
		public long mUserSpID;
		public String mUserSpName;
	}

	/**
	 * Gets a request token and returns the login page to open VeldelinOAuthActivity with.
	 */
	public static String getAuthorizeUrl() {
		requestToken = mWeibo.getOAuthRequestToken(CALLBACK_URL);
		return requestToken.getAuthorizationURL();
	}

	/**
	 * The user of the access token, or null when the lookup fails.
	 */
	public static User loadCurrentUserInfo() {
		try {
			// accessToken must be set before this call; the client keeps the token for its later
			// calls.
			mWeibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
			return mWeibo.showUser(String.valueOf(mWeibo.mUserSpID));
		} catch (WeiboException e) {
			e.printStackTrace();
			return null;
		}
	}
}
