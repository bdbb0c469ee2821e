/*
 * Supplies one button per category to the home grid, shown either as a text label or, in the
 * fashion style, as an icon with no text.
 */
package com.veldelin.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Type;

import java.util.List;

public class TypeGridAdapter extends ArrayAdapter<Type> {
	private LayoutInflater mLayoutInflater;
	/**
	 * Icons are picked by position modulo the eight entries, so position 9 gets the second one,
	 * icon_manhua. The grid order must follow this array for each category to get its own icon.
	 */
	int btnBgResID[] = { R.drawable.icon_guaishi, R.drawable.icon_manhua, R.drawable.icon_biaoqing,
            R.drawable.icon_dongwu,R.drawable.icon_tiyu ,R.drawable.icon_ertong ,R.drawable.icon_jiaotong,R.drawable.icon_shoucang};

	public TypeGridAdapter(Context context, List<Type> objects) {
		super(context, 0, objects);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View v = mLayoutInflater.inflate(R.layout.type_grid_item, parent,
				false);
		Button name = (Button) v.findViewById(R.id.type_button);
		Type data = this.getItem(position);
		if (VeldelinConfig.isShowFashionstyle) {
			name.setBackgroundResource(btnBgResID[position%btnBgResID.length]);
			name.setText("");
		} else {
			name.setText(data.typeName);
		}

		v.setBackgroundColor(0x00000000);

		return v;
	}

}
