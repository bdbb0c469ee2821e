/*
 * Starts the QQ weibo OAuth login. getAuthorizeUrl asks for a request token with CALLBACK_URL and
 * keeps the answer in the static field oauth, shared with the code that completes the login.
 */
package com.veldelin.image.weibo.qq;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

/**
 * The QQ weibo login that VeldelinOAuthActivity completes on its callback address.
 */
public class QQLoginhelper {
	public static final String CALLBACK_URL = "android://VeldelinOAuthActivity/qq";

	public static OAuthClient authClient = new OAuthClient();
	public static OAuth oauth;

	/**
	 * Gets a request token and returns the login page to open VeldelinOAuthActivity with.
	 */
	public static String getAuthorizeUrl() {
		oauth = authClient.requestToken(new OAuth(CALLBACK_URL));
		return "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth.getOauth_token()
				+ "&oauth_callback=" + oauth.getOauth_callback();
	}
}
