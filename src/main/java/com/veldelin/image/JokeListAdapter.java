/*
 * Turns a list of Joke objects into list rows: each getView call inflates a row, fills title,
 * content, author and date, and alternates the background by position. When a keyword is set and
 * highlighting is on, every literal occurrence in the title and content gets a background-color
 * span. setKeyword switches highlighting on. setShowKeywordHighligh can switch it off again while
 * keeping the keyword, so the next rows drawn show plain text.
 */
package com.veldelin.image;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Joke;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JokeListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Joke> mData;
	int padding;

	/**
	 * Default highlight is an ARGB int, opaque yellow; every span created in getView reads this
	 * field.
	 */
	private int mKeywordcolor = 0xFFFFFF00;
	private String mkeyword = null;
	private boolean mIsHighlightKeyword = false;

	protected static final boolean SHOW_AUTHOR = true;
	public JokeListAdapter(Context context, List<Joke> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mData = data;
		// Read once from the dimension resource and truncated to int; getView applies it to the
		// left and right of every row.
		padding = (int) mContext.getResources().getDimension(
				R.dimen.window_padding);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Joke getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the row slot and not the joke when mData changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; attachToRoot is false because the list adds the row
		// itself.
		View row = mLayoutInflater.inflate(R.layout.joke_list_item, parent,
				false);

		TextView tTitle = (TextView) row.findViewById(R.id.title);

		TextView tContent = (TextView) row.findViewById(R.id.content);
		TextView tAuthor = (TextView) row.findViewById(R.id.author);
		TextView tDate = (TextView) row.findViewById(R.id.date);

		Joke item = mData.get(position);
		
		// An empty keyword would give zero-length matches at every index, so it falls through to
		// plain text like a null one.
		if (mIsHighlightKeyword && mkeyword != null && mkeyword.length() > 0) {
			
			SpannableString sTitle = new SpannableString(item.title);
			
			SpannableString sContent = new SpannableString(item.content);
			// the keyword is matched literally, not as a regular expression
			Pattern p = Pattern.compile(Pattern.quote(mkeyword));
			Matcher m = p.matcher(sTitle);
			// Matching is case-sensitive, and each match gets its own span; keyword "ab" in
			// "abcab" spans [0,2) and [3,5).
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				sTitle.setSpan(new BackgroundColorSpan(mKeywordcolor), start,
						end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = p.matcher(sContent);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				sContent.setSpan(new BackgroundColorSpan(mKeywordcolor), start,
						end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tTitle.setText(sTitle);
			tContent.setText(sContent);

		} else {
			tTitle.setText(item.title);
			tContent.setText(item.content);
		}

		tDate.setText(item.date);
		tAuthor.setText(item.author);

		// Even positions use list_item_bg2 and odd ones list_item_bg, so rows 0, 2 and 4 share a
		// background.
		if (position % 2 == 0)
			row.setBackgroundResource(R.drawable.list_item_bg2);
		else
			row.setBackgroundResource(R.drawable.list_item_bg);
		// Padding is set after the background because a background drawable with its own padding
		// replaces the view's padding.
		row.setPadding(padding, 0, padding, 0);
		return row;
	}

	/**
	 * Rows already on screen keep their text until the list rebuilds them through getView.
	 */
	public void setKeyword(String keyword) {
		mkeyword = keyword;
		mIsHighlightKeyword = true;
	}

	public void setKeywordHighlightColor(int color) {
		mKeywordcolor = color;
	}

	/**
	 * Switching off leaves mkeyword in place, so switching on again highlights the same keyword.
	 */
	public void setShowKeywordHighligh(boolean show) {
		mIsHighlightKeyword = show;
	}

}
