/*
 * Array adapter that turns resolved activity entries into rows showing each entry's icon and
 * label, both loaded through the context's PackageManager.
 */
package com.veldelin.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;

import java.util.List;

/**
 * APP share adapter.
 *
 */
public class ShareIntentAdapter extends ArrayAdapter<ResolveInfo> {
    private LayoutInflater mLayoutInflater;
    private PackageManager packageManager;
    
    public ShareIntentAdapter(Context context, List<ResolveInfo> items) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, items);
        
        mLayoutInflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row; convertView is not reused.
        View view = mLayoutInflater.inflate(R.layout.choose_app_list_item, parent, false);
        ImageView icon = (ImageView)view.findViewById(R.id.image_icon);
        TextView text = (TextView)view.findViewById(R.id.share_app_name);
        
        ResolveInfo info = getItem(position);
        // The icon is set as the view's background, not its image.
        icon.setBackgroundDrawable(info.loadIcon(packageManager));
        text.setText(info.loadLabel(packageManager));
        
        return view;
    }
}
