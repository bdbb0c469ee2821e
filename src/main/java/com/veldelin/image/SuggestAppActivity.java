/*
 * Shows suggested apps fetched through VeldelinConfig.getNetworkLink().getSuggestApps() and offers
 * to open each app's download link. The apps are kept in one static list shared by every instance.
 * initAppList can fill it ahead of time, so loadAppList either posts MSG_DATA_LOADED at once or
 * shows an indicator and fetches on a thread. Both fetch paths lock the list and fetch only while
 * it is empty. The handler then binds an adapter that wraps the list itself.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.APP;
import com.veldelin.image.net.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SuggestAppActivity extends Activity implements AdapterView.OnItemClickListener{
	protected static final String TAG = "SuggestAppActivity";

	private ListView mListView;
	private CustomToast mToast;
	
	/**
	 * Static, so the list outlives any one activity; both fetch threads synchronize on it, and
	 * getList hands out this same object.
	 */
	private static List<APP> mList = new ArrayList<APP>();
	
	AsyncImageLoader mImageLoader = new AsyncImageLoader();
	private AppListAdapter mAdapter;
	
    /**
     * Returns the live shared list, not a copy.
     */
    public static List<APP> getList() {
		return mList;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joke_list);
        
        initUI();
        // initUI runs first because the handler uses mListView.
        loadAppList();
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		// Removes the indicator when the screen leaves the foreground so it does not stay over
		// other screens.
		if(mToast != null){
			mToast.dismiss();
		}
	};
	
    /**
     * Initialize user interface
     */
    private void initUI() {
		mListView = (ListView) findViewById(R.id.listview);
		
		TextView title = (TextView) findViewById(R.id.window_title);
		title.setText(getString(R.string.app_suggest));
		
		mListView.setDivider(getResources().getDrawable(R.drawable.home_line));
		mListView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
    }
    
    /**
     * Preload that starts a thread to fill the list if it is empty; it posts no message, so a
     * shown activity picks the data up only through loadAppList.
     */
    public static void initAppList() {
    	Thread t = new Thread() {
			public void run() {
        		synchronized (mList) {
					if(mList == null || mList.size() <= 0){
		    			List<APP> list = VeldelinConfig.getNetworkLink().getSuggestApps();
		    			// A null or empty response leaves the list empty, so a later load tries
		    			// the network again.
		    			if (list != null && list.size() > 0) {
		    				mList.addAll(list);
		    				Log.d(TAG, "suggest app list loaded!");
		    			}
		    		}
        		}
			}
		};
		
		t.start();
    }
    
    /**
	 * Sent once the app list has been loaded.
	 */
    protected static final int MSG_DATA_LOADED = 10000;
    
	/**
     * Shows the app list once it has been loaded
     */
    Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case MSG_DATA_LOADED:
    			// If the fetch brought nothing, no adapter is attached and only the indicator is
    			// dismissed.
    			if (mList != null && mList.size() > 0) {
    				if (mAdapter == null) {
		            	// The adapter wraps the static list, so a later fill needs only
		            	// notifyDataSetChanged.
		            	mAdapter = new AppListAdapter(SuggestAppActivity.this, mList);
		            	mListView.setAdapter(mAdapter);
		            } else {
		                mAdapter.notifyDataSetChanged();
		            }
				}
    			
    			if (mToast != null) mToast.dismiss();
    			break;
    		default: break;
    		}
    	};
    };
    
	public synchronized void loadAppList() {		
		// List already filled by the preload or an earlier visit: show it at once without an
		// indicator.
		if (mList != null && mList.size() > 0) {
			mHandler.sendEmptyMessage(MSG_DATA_LOADED);
		} else {
			mToast = new CustomToast(this);
			mToast.show();
			
			Thread t = new Thread() {
				public void run() {
					// Like initAppList, this fetches only while the list is still empty, holding
					// its lock, so a preload in progress is not added a second time.
					synchronized (mList) {
						if (mList.size() <= 0) {
							List<APP> list = VeldelinConfig.getNetworkLink().getSuggestApps();
							if (list != null && list.size() > 0) {
								mList.addAll(list);
							}
						}
					}
	    			
	    			// Sent even when the fetch failed, so the handler still dismisses the
	    			// indicator.
	    			mHandler.sendEmptyMessage(MSG_DATA_LOADED);
				}
			};
			
			t.start();
		}
    }
	
	/**
	 * Builds one row per app with its title, feature text and an icon loaded asynchronously.
	 */
	class AppListAdapter extends ArrayAdapter<APP> {
        private LayoutInflater mLayoutInflater;

		public AppListAdapter(Context context, List<APP> items) {
	        super(context, 0, items);
	        
	        mLayoutInflater = LayoutInflater.from(context);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = mLayoutInflater.inflate(R.layout.app_list_item, parent, false);
	        TextView title = (TextView)view.findViewById(R.id.app_title);
	        TextView feature = (TextView)view.findViewById(R.id.app_feature);
	        ImageView icon = (ImageView)view.findViewById(R.id.app_icon);
	        
	        final APP app = getItem(position);
	        title.setText(app.title);
	        feature.setText(app.feature);
	        
	        // A drawable returned at once is set directly; on null the default icon is shown and
	        // the callback replaces it if a non-null image arrives later.
	        Drawable img = VeldelinConfig.getImageLoader().loadDrawable(app.imgUrl, icon, new AsyncImageLoader.ImageCallback() {
	    		public void imageLoaded(Drawable d, ImageView imgView, String imageUrl) {
	    			if (d != null)
    					imgView.setImageDrawable(d);
	    		}
	    	});
	    	if (img != null) {
	        	icon.setImageDrawable(img);
	        } else { // default drawable
	        	icon.setImageResource(R.drawable.suggest_app_icon);
	        }
	        
	        return view;
	    }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
		// Tapping asks for confirmation; only the positive button starts the download.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.down_load_app));
		builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.download),new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadAPK(index);										
			}
		});
		
		builder.show();
	}
	
	private void downloadAPK(int index) {
		// Guards against an index beyond the current list size.
		if(mList != null && index < mList.size()){
			// The app's apkUrl is opened with ACTION_VIEW, letting the system pick the handler.
			Uri uri = Uri.parse(mList.get(index).apkUrl);  
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}
	}

}
