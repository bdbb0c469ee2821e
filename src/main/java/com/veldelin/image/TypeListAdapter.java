package com.veldelin.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Type;

import java.util.List;

/**
 * List rows showing each type's name and introduction. The list is held by reference, not copied.
 */
public class TypeListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Type> mData;

	public TypeListAdapter(Context c, List<Type> data) {
		mContext = c;
		mLayoutInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
	}

	/**
	 * The number of items is the number of types in the list.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the type at the given position.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Type getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Use the list index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The id is only the position, so it is not stable if the list's contents change.
		return position;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every call; convertView is not reused.
		View v = mLayoutInflater.inflate(R.layout.type_list_item, parent,
				false);
		TextView name = (TextView) v
				.findViewById(R.id.type_name);
		TextView introduce = (TextView) v
				.findViewById(R.id.type_introduce);
		Type data = mData.get(position);
		name.setText(data.typeName);
		introduce.setText(data.introduction);

		return v;

	}
}
