/*
 * Stores each Sina weibo account as three preference strings keyed by user id, so user 42 gets
 * name_42, token_42 and token_secret_42. The active user's id is kept as a long. Adding a user
 * whose id already exists overwrites that user's entries, and commit writes each change before it
 * returns.
 */
package com.veldelin.image.weibo.sina;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Sina weibo accounts on the device, and which of them is active.
 */
public class AccoutPersist {
	public static final String PREF_NAME = "sina_accounts";
	public static final String KEY_ACTIVE_USER = "active_user";

	public void adduser(Context context, long userId, String userName, String token,
			String tokenSecret) {
		getPreferences(context).edit().putString("name_" + userId, userName)
				.putString("token_" + userId, token)
				.putString("token_secret_" + userId, tokenSecret).commit();
	}

	public void setActiveUser(Context context, long userId) {
		getPreferences(context).edit().putLong(KEY_ACTIVE_USER, userId).commit();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
