/*
 * Keeps one boolean in the default shared preferences: whether the prompt about loading a lot of
 * data is shown. It reads true until enableDataLongPrompt writes a value, and commit writes
 * synchronously.
 */
package com.veldelin.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VeldelinSettings {

	private static final String PREF_DATA_LOAD_PROMPT = "pref_show_data_too_much";
	
	public static void enableDataLongPrompt(Context context, boolean enable) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putBoolean(PREF_DATA_LOAD_PROMPT, enable).commit();
	}
	
	public static boolean isDataLongPrompt(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(PREF_DATA_LOAD_PROMPT, true);
		
	}
}
