/*
 * Searches the jokes or pictures already held in LaifudaoData for a keyword and shows the matches.
 * VeldelinConfig.isShowJoke picks jokes in a list view or pictures in a grid, both here and in
 * every later step. onCreate reads the keyword, builds the views and starts loadData. A background
 * thread collects matches, stores them under list id "-3" and posts MSG_DATA_LOADED, so the
 * handler attaches the adapter on the UI thread. A tap opens a detail screen with list id -3.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Joke;
import com.veldelin.image.model.Picture;

import java.util.ArrayList;
import java.util.List;

/***
 * this class calculate and display search result list
 *
 */
public class SearchResultActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Created once, on the first MSG_DATA_LOADED; it is a JokeListAdapter or ImageListAdapter
	 * depending on isShowJoke, and null until results arrive.
	 */
	private BaseAdapter mAdapter;
	private ListView mListView;
	private GridView mGridView;
	/**
	 * Intent extra key under which callers pass the search term read in onCreate.
	 */
	public static final String EXTRA_KEYWORD = "extra_keyword";
	private String mKeyword;
	private CharSequence mInfo = "";
	/**
	 * Filled by the search thread, then stored as LaifudaoData list "-3"; the adapter wraps this
	 * same list object.
	 */
	private List<Joke> mJokeList = new ArrayList<Joke>();
	private List<Picture> mImageList = new ArrayList<Picture>();
	/**
	 * Loading indicator shown at the start of loadData and dismissed by the handler.
	 */
	private CustomToast mToast;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joke_list);
        
        // Null when the extra is missing; initUI formats it into the title as is, and loadData
        // skips the search when it is null or empty.
        mKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        
        // initUI must run first, because the handler dereferences mListView and mGridView.
        initUI();
        loadData();
    }
    
    protected static final int MSG_DATA_LOADED = 10000;
    
    /**
     * Shows the search result once the background search has finished
     */
    Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case MSG_DATA_LOADED:
    	            	// The adapter wraps the result lists directly, so after it is built a
    	            	// later message only needs notifyDataSetChanged.
    	            	if (mAdapter == null) {
        		            if (VeldelinConfig.isShowJoke) {
        		            	mAdapter = new JokeListAdapter(SearchResultActivity.this, mJokeList);
        		            	((JokeListAdapter)mAdapter).setKeyword(mKeyword);
        		            	mListView.setAdapter(mAdapter);
        		            } else { 
        		            	mAdapter = new ImageListAdapter(SearchResultActivity.this, mImageList, false);
        		            	((ImageListAdapter)mAdapter).setKeyword(mKeyword);
        		            	mGridView.setAdapter(mAdapter);
        		            }
	            	    }
    		        else {
    		                mAdapter.notifyDataSetChanged();
    		            }
	                // An empty result gives a short toast and closes the screen instead of showing
	                // an empty list.
	                if (VeldelinConfig.isShowJoke) {
	                    if (mJokeList.size() <= 0) {
		                    Toast.makeText(SearchResultActivity.this, 
				                    getString(R.string.search_result_null), Toast.LENGTH_SHORT).show();
		                    finish();
	                    }
	                }
	                else {
	                    if (mImageList.size() <= 0) {
		                    Toast.makeText(SearchResultActivity.this, 
				                    getString(R.string.search_result_null), Toast.LENGTH_SHORT).show();
		                    finish();
	                    }
	                }
	                // Runs in every case, including after finish(), so the indicator never
	                // outlives the search.
	                if (mToast != null) mToast.dismiss();
    			break;
    		default: break;
    		}
    	};
    };
    
    /**
     * Searches the loaded jokes or pictures for the keyword on a background thread
     * and stores the matches under the search list id "-3".
     */
    private void loadData() {
    	mToast = new CustomToast(this);
    	mToast.show();
    	if (mKeyword != null && mKeyword.length() > 0) {
    		// Lower-cased and trimmed once, so only the item text is lower-cased per comparison; "
    		// Snow" becomes "snow" and matches the title "Snowman".
    		final String keyword = mKeyword.toLowerCase().trim();
    		Thread t = new Thread() {
    			public void run() {
    				if (VeldelinConfig.isShowJoke) {
	    				for (List<Joke> l : LaifudaoData.mJokeLists.values())
	    					for (Joke j : l) {
	    						// A joke matches on its title or its content. Repeats across lists
	    						// are skipped by equals().
	    						if ((j.title.toLowerCase().contains(keyword) || 
	    								j.content.toLowerCase().contains(keyword))
	    								&& !mJokeList.contains(j)) {
	    							mJokeList.add(j);
	    						}
	    				}
	    				// The "-3" key is the list id that onItemClick passes to the detail
	    				// screens, so they read these results.
	    				LaifudaoData.mJokeLists.put("-3", mJokeList);
    				} else {
	    				for (List<Picture> l : LaifudaoData.mImageLists.values())
	    					for (Picture p : l) {
	    						// Pictures match on title only, unlike jokes.
	    						if (p.title.toLowerCase().contains(keyword)
	    								&& !mImageList.contains(p)) {
	    							mImageList.add(p);
	    						}
	    				}
	    				LaifudaoData.mImageLists.put("-3", mImageList);
    				}
    				// Hands control back to the UI thread, where the handler may touch the views.
    				mHandler.sendEmptyMessage(MSG_DATA_LOADED);
    			}
    		};
    		t.start();
    	}
    }
    
    /**
     * Initialize user interface
     */
    private void initUI() {
		mListView = (ListView) findViewById(R.id.listview);
		
		TextView title = (TextView) findViewById(R.id.window_title);
		// The search_result string is used as a format with the keyword as its argument.
		title.setText(String.format(getString(R.string.search_result), mKeyword));
		
		TextView info = (TextView) findViewById(R.id.type_info);
		info.setText(mInfo);
		
		mListView.setDivider(getResources().getDrawable(R.drawable.home_line));
		mListView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		// A transparent cache hint keeps scrolling from painting a solid color over listview_bg.
		mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
        
        mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		// A transparent selector hides the grid's default press highlight.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setOnItemClickListener(this);
		
		// Only one view is shown; it matches the adapter type the handler builds.
		if (VeldelinConfig.isShowJoke) {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (VeldelinConfig.isShowJoke) {
			if (mJokeList != null) {
				Intent intent = new Intent(this, JokeDetailActivity.class);
				// Position indexes the list stored under -3 in loadData.
				intent.putExtra(JokeDetailActivity.EXTRA_JOKE_LIST_ID, -3);
				intent.putExtra("jokelist_index", position);
				startActivity(intent);
			}
    	} else if (id == -1) {
    		String tag = String.valueOf(view.getTag());
    		startActivity(new Intent(Intent.ACTION_VIEW,
    				Uri.parse(tag.replaceFirst(ImageListAdapter.TAG_AD, ""))));
    	} else {
    		Intent intent = new Intent(this, PictureView.class);
    		intent.putExtra(PictureView.EXTRA_IMAGE_LIST_ID, -3);
			// For pictures the adapter's item id, not the position, becomes the image index.
			intent.putExtra(PictureView.EXTRA_IMAGE_INDEX, (int)id);
    		startActivity(intent);
    	}
	}
	
}
