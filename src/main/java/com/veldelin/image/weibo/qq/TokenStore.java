/*
 * Saves the token and the token secret of an OAuth in the private preferences file qq_weibo,
 * replacing any earlier values; commit writes them before it returns.
 */
package com.veldelin.image.weibo.qq;

import android.content.Context;

import com.tencent.weibo.beans.OAuth;

/**
 * Keeps the QQ weibo access token on the device.
 */
public class TokenStore {
	public static final String PREF_NAME = "qq_weibo";
	public static final String KEY_TOKEN = "oauth_token";
	public static final String KEY_TOKEN_SECRET = "oauth_token_secret";

	public static void store(Context context, OAuth oauth) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, oauth.getOauth_token())
				.putString(KEY_TOKEN_SECRET, oauth.getOauth_token_secret()).commit();
	}
}
