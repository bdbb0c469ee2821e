/*
 * Static helpers that the menus of several screens call. autoLoadJokes fills the shared joke lists
 * from the jokelist table, so screens opened later find jokes already in memory. The other helpers
 * open a dialog or start another activity.
 */
package com.veldelin.image.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veldelin.image.LaifudaoData;
import com.veldelin.image.SearchResultActivity;
import com.veldelin.image.SuggestAppActivity;
import com.veldelin.image.christmas.R;
import com.veldelin.image.db.JokeDB;
import com.veldelin.image.db.JokeListTable;
import com.veldelin.image.model.Joke;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Jobs that several screens' menus share.
 */
public class JokeHelper {

	/**
	 * Puts the jokes kept in the jokelist table into LaifudaoData.mJokeLists, keyed by type id as
	 * a decimal string. Types already in memory are not replaced.
	 */
	public static void autoLoadJokes(Context context) {
		JokeDB db = new JokeDB(context);
		// The database is closed right after the query, before the rows are grouped.
		List<Joke> jokes = new JokeListTable(db.getDatabase()).query();
		db.close();

		Hashtable<String, List<Joke>> lists = new Hashtable<String, List<Joke>>();
		for (Joke joke : jokes) {
			// Jokes are grouped by type id written as a decimal string, the key JokeListActivity
			// uses, so typeID 12 goes to list "12". Each list keeps the order the query gave.
			List<Joke> list = lists.get("" + joke.typeID);
			if (list == null) {
				list = new ArrayList<Joke>();
				lists.put("" + joke.typeID, list);
			}
			list.add(joke);
		}
		for (String key : lists.keySet()) {
			// A list already in memory wins over the stored one, so calling this again never
			// replaces a list.
			if (LaifudaoData.mJokeLists.get(key) == null) {
				LaifudaoData.mJokeLists.put(key, lists.get(key));
			}
		}
	}

	/**
	 * Tells the user how to upload a joke or a picture.
	 */
	public static void uploadJoke(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.upload_joke));
		builder.setMessage(activity.getString(R.string.upload_joke_content));
		// With a null listener, OK just closes the dialog.
		builder.setPositiveButton(activity.getString(R.string.ok), null);
		builder.show();
	}

	public static void getSuggestApps(Activity activity) {
		activity.startActivity(new Intent(activity, SuggestAppActivity.class));
	}

	/**
	 * Asks for a keyword, then opens the search result for it.
	 */
	public static void searchjoke(final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.serach_input_dialog, null);
		final EditText keyword = (EditText) view.findViewById(R.id.serach_keyword);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.menu_search));
		builder.setView(view);
		// show builds the dialog, shows it and returns it, so the buttons in the custom view can
		// dismiss it.
		final AlertDialog dialog = builder.show();

		view.findViewById(R.id.search_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = keyword.getText().toString().trim();
				// Input that is empty or only spaces keeps the dialog open and shows a toast.
				if (text.length() == 0) {
					Toast.makeText(activity, activity.getString(R.string.input_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(activity, SearchResultActivity.class);
				intent.putExtra(SearchResultActivity.EXTRA_KEYWORD, text);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
