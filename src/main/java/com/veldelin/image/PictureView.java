/*
 * Shows one picture at a time from a list held in LaifudaoData.mImageLists, picked by the list id
 * and index passed in the Intent. Each pick runs initImageParam, and then loadImage fetches the
 * file on a background thread and posts the results to mHandler. The handler copies the file under
 * SHARE_PATH and draws it in the current WebView of a two-page ViewFlipper. Flings on the
 * FlipLayout step the index and flip pages, and taps show the info overlay again. Save and share
 * both work from mImageFile, which stays null until a load succeeds, and onDestroy empties the
 * temp folder.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Picture;
import com.veldelin.image.net.ImageHelper;
import com.veldelin.image.util.FileIO;
import com.veldelin.image.util.JokeHelper;
import com.veldelin.image.util.PictureHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PictureView extends Activity implements View.OnClickListener {
	private static final String TAG = "PictureView";

	/**
	 * Intent extra keys. The list id is turned into a string key for LaifudaoData.mImageLists and
	 * the index picks the starting entry; both default to 0 when absent.
	 */
	public static final String EXTRA_IMAGE_LIST_ID = "image_list_id";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final int MENU_ID_UPLOAD = 1;
	private static final int MENU_ID_APP_SUGGEST = 2;
	private static final int MENU_SEARCH = 3;
	private static final int MENU_HOT = 4;
	private static final int MENU_COMMENT = 5;
	/**
	 * Delay in milliseconds (3000) before the info overlay hides, and before the position toast
	 * appears after a load.
	 */
	private static final int INFO_SHOW_TIME = 3 * 1000;

	/**
	 * Loaded file for the current picture. initImageParam resets it to null and only
	 * MSG_DATA_LOADED sets it, so save, share, tap and the count toast all check it before acting.
	 */
	private File mImageFile = null;
	/**
	 * Also used to drop download results that belong to a picture the user has already left.
	 */
	private String mImageUrl = null;
	private String mImageTitle = "";
	private int mImageID;
	/**
	 * Last path segment of mImageUrl, used as the file name under both STORE_PATH and SHARE_PATH.
	 */
	private String mImageName;
	private List<Picture> mImageList;
	/**
	 * mIndex stays within 0 to size-1 because pickNextItem and pickLastItem check the bounds
	 * before they change it.
	 */
	private int mID, mIndex;
	private Picture mPicture;

	// =============View components======================
	private FlipLayout layoutContent;
	private WebView mWebView, mWebView2;
	private ViewFlipper mViewFliper;
	private Button buttonSave, buttonShare;
	private View mPickLast, mPicknext;
	private TextView mInfoTitle, mInfoSource, mInfoTime;
	private View mInfoLayout;
	private CustomToast mProgressDialog;
	private Toast mCountToast;

	/**
	 * Message codes for mHandler; the loader thread posts them so that all view work runs on the
	 * thread that created the handler.
	 */
	private final static int SHOW_PROGRESSDIALOG = 11101;
	private final static int HIDE_PROGRESSDIALOG = 11102;
	private final static int MSG_DATA_LOADED = 11103;
	private final static int MSG_DATA_LOAD_FAILED = 11104;
	private final static int NETWORK_ERROR = 11105;
	private static final int MSG_HIDE_INFO_LAYOUT = 11106;
	private static final int MSG_SHOW_COUNT_TOAST = 11107;

	static String ROOT;
	static {
		// Runs once when the class loads, so the paths below are fixed from the storage state at
		// that moment.
		if(checkSDCard()){ 
			ROOT = Environment.getExternalStorageDirectory().toString();

		}else
		{
			ROOT = "/data/data/com.veldelin.image";
		}
	}
	/**
	 * Derived from ROOT at class load; a card mounted or removed later does not change these
	 * paths.
	 */
	public static String STORE_PATH = ROOT+"/laifudao/images/";
	public static String CACHE_PATH = ROOT+"/laifudao/cache/" ;
	
	private static String SHARE_PATH = ROOT+"/laifudao/temp/" ;
	
	private long startTime;
    private int startX, startY;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pictureview);
		/* Add Google ADView */
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.layout_ad);
		Advertisement.showGoogleAd(adLayout, this);
		// Created before initialize and loadImage because showInfoLayout and the fling handlers
		// reuse this one toast through setText.
		mCountToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		initialize();
		
		Intent intent = getIntent();
		mID = intent.getIntExtra(PictureView.EXTRA_IMAGE_LIST_ID, 0);
		mIndex = intent.getIntExtra(PictureView.EXTRA_IMAGE_INDEX, 0);
		// loadImage reads mImageList.get(mIndex) straight away, so the list must exist under this
		// key and hold the index.
		mImageList = LaifudaoData.mImageLists.get("" + mID);
		loadImage();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the viewer width with the flag true; loadDataToUI reads it with false when it
		// sets the img width.
		VeldelinConfig.getImageViewerWidth(this, true);
	}

	/**
	 * Showing cancels the count toast and restarts the 3 s hide timer. Pending hide messages are
	 * removed first, so repeated taps extend the display instead of an older message hiding it
	 * early.
	 */
	protected void showInfoLayout(boolean show) {
		if (show) {
			mCountToast.cancel();
			mInfoLayout.setVisibility(View.VISIBLE);
			mHandler.removeMessages(MSG_HIDE_INFO_LAYOUT);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_INFO_LAYOUT,
					INFO_SHOW_TIME);
		} else
			mInfoLayout.setVisibility(View.INVISIBLE);
	}

	private void loadImage() {
		initImageParam();
		WebView webView = (WebView) mViewFliper.getCurrentView();
		// Blanks the page to black before the download; '#' is written as %23 because loadData
		// treats its data as URL-encoded.
		webView.loadData("<body bgcolor = '%23000000'></body>", "text/html",
				"utf-8");
		webView.postInvalidate();
		new Thread() {
			@Override
			public void run() {
				// Captured at the start, so the result message carries the URL it was fetched for
				// even if the index moves on meanwhile.
				String url = mImageUrl;
				mHandler.sendEmptyMessage(SHOW_PROGRESSDIALOG);
				File file = null;
				if (url != null) {
					try {
						// Without network, fall back to the cached copy
						if (!VeldelinConfig.isNetworkAvailable(PictureView.this)) {
							file = ImageHelper
									.checkCacheFile(new URL(url));
							// With no cached copy, this posts NETWORK_ERROR and the finally block
							// also posts MSG_DATA_LOAD_FAILED.
							if (file == null)
								mHandler.sendEmptyMessage(NETWORK_ERROR);
						} else
							file = ImageHelper
									.generateImageFile(new URL(url));
						if (file != null) {
							Message msg = mHandler
									.obtainMessage(MSG_DATA_LOADED);
							msg.obj = new PictureMessage(file, url);
							mHandler.sendMessage(msg);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// Any path that ends without a file, exceptions included, posts the
						// failure toast.
						if (file == null)
							mHandler.sendEmptyMessage(MSG_DATA_LOAD_FAILED);
					}
				}
				// Runs after the try, so the progress toast hides on failure too; with a null URL
				// only the show and hide messages are posted.
				mHandler.sendEmptyMessage(HIDE_PROGRESSDIALOG);
			}
		}.start();
	}

	/**
	 * Copies the loaded file to STORE_PATH plus mImageName, asks the media scanner to index the
	 * copy and greys out Save; it returns true only when the copy succeeds, and false with no
	 * message if nothing has loaded yet.
	 */
	protected boolean saveImage() {
		boolean rv = false;
		if (mImageFile == null)
			return rv;
		if (checkSDCard()) {
			String storeLocation = STORE_PATH + mImageName;
			File file = new File(storeLocation);
			File parent = file.getParentFile();
			// Creates the missing folders first, since the copy writes into this directory.
			if (parent != null && !parent.exists())
				parent.mkdirs();
			if (FileIO.copyFile(mImageFile.getAbsolutePath(),
					file.getAbsolutePath())) {
				Uri uri = Uri.fromFile(file);
				Log.d(TAG, "Scan file:" + uri.toString() + ", SD path="
						+ Environment.getExternalStorageDirectory());
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				Toast.makeText(
						this,
						getString(R.string.image_save_success) + ", "
								+ storeLocation, Toast.LENGTH_LONG).show();
				buttonSave.setEnabled(false);
				buttonSave.setTextColor(Color.GRAY);
				rv = true;
			} else
				Toast.makeText(
						this,
						getString(R.string.image_save_failed) + ", "
								+ storeLocation, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(PictureView.this, getString(R.string.insert_sd_card),
					Toast.LENGTH_LONG).show();
		}
		return rv;
	}

	private void createShareIntentChooser() {
		if (mImageFile == null)
			return;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		PackageManager pm = this.getPackageManager();
		List<ResolveInfo> packageInfo = pm.queryIntentActivities(shareIntent,
				0);
		if (packageInfo.size() == 0)
			return;
		final List<ResolveInfo> showItems = new ArrayList<ResolveInfo>();
		for (ResolveInfo info : packageInfo) {
			if (info.activityInfo.packageName.equalsIgnoreCase("com.google.android.gm")// Gmail
					|| info.activityInfo.packageName.equalsIgnoreCase("com.android.email")
					|| info.activityInfo.packageName.equalsIgnoreCase("com.android.mms")//SMS
					|| info.activityInfo.packageName.equalsIgnoreCase("com.veldelin.image"))
				showItems.add(info);
		}
		if (showItems.size() == 0)
			return;
		ListView listview = new ListView(this);
		listview.setDivider(getResources().getDrawable(R.drawable.home_line));
		listview.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		listview.setCacheColorHint(0x0);

		listview.setAdapter(new ShareIntentAdapter(this, showItems));
		AlertDialog.Builder alertDailogBuilder = new AlertDialog.Builder(this);
		alertDailogBuilder.setTitle(getString(R.string.share_image));
		alertDailogBuilder.setView(listview);
		// Held in a final local so the click listener can close the dialog after passing on the
		// choice.
		final AlertDialog dialog = alertDailogBuilder.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResolveInfo info = showItems.get(position);
				shareImage(info);
				dialog.cancel();
			}

		});
	}

	/**
	 * Sends the image straight to the chosen activity by package and class name. The file is
	 * copied under SHARE_PATH so it carries mImageName; if the copy fails, the loaded file itself
	 * is shared.
	 */
	protected void shareImage(ResolveInfo resolveInfo) {
		if (mImageFile == null) {
			Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Copy the image file to /temp/ with a meaning name.
		String shareFileName = SHARE_PATH + mImageName;
		File file = new File(shareFileName);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		Uri uri = null;
		if (FileIO.copyFile(mImageFile.getAbsolutePath(),
				file.getAbsolutePath())) {
			uri = Uri.fromFile(file);
		} else {
			uri = Uri.fromFile(mImageFile);
		}

		Log.d(TAG, "Share image:" + uri.toString());
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setClassName(resolveInfo.activityInfo.packageName,
				resolveInfo.activityInfo.name);
		// Lets the receiving app read the file behind the stream URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/*");
		// The two mail packages get the title as the subject plus a "send from" line, the
		// messaging package gets it as sms_body, and any other target gets it as plain text.
		if (resolveInfo.activityInfo.packageName
				.equalsIgnoreCase("com.google.android.gm") // Gmail
				|| resolveInfo.activityInfo.packageName
						.equalsIgnoreCase("com.android.email")) {
			String attachString = "\n"
					+ String.format(getString(R.string.send_from),
							"http://www.jokesite.example/client.asp");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, mImageTitle);
			shareIntent.putExtra(Intent.EXTRA_TEXT, attachString);
		}else if(resolveInfo.activityInfo.packageName
				.equalsIgnoreCase("com.android.mms")){
			shareIntent.putExtra("sms_body", mImageTitle);
		}else 
			shareIntent.putExtra(Intent.EXTRA_TEXT, mImageTitle);

		startActivity(shareIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the progress and position toasts so they don't linger over another screen.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (mCountToast != null) 
			mCountToast.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_UPLOAD, 0, getString(R.string.upload_joke));
		menu.add(0, MENU_SEARCH, 0, getString(R.string.menu_search));
		menu.add(0, MENU_COMMENT, 0, getString(R.string.comment));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// mPicture is set in initImageParam before any menu can open, so the count shown belongs
		// to the current picture.
		menu.findItem(MENU_COMMENT).setTitle(
				getString(R.string.comment) + "(" + mPicture.comment + ")");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENU_ID_UPLOAD:
			JokeHelper.uploadJoke(this);
			break;
		case MENU_ID_APP_SUGGEST:
			JokeHelper.getSuggestApps(this);
			break;
		case MENU_SEARCH:
			JokeHelper.searchjoke(this);
			break;
		case MENU_HOT:
			PictureHelper.goToHot(this);
			break;
		case MENU_COMMENT:
			// Comments open only for a positive id; otherwise the item does nothing.
			if (mImageID > 0) {
				Intent i = new Intent(this, CommentActivity.class);
				i.putExtra(CommentActivity.EXTRA_JOKE_ID, mImageID);
				startActivity(i);
			}
			break;
		}
		return true;
	}

	/**
	 * Static because the static initializer calls it before any instance exists.
	 */
	private static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED); //判断sd卡是否存在
	}
	/**
	 * Created as a field on the main thread, so handleMessage runs there and can touch views
	 * posted from the loader thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESSDIALOG:
				if (mProgressDialog == null)
					mProgressDialog = new CustomToast(PictureView.this);
				mProgressDialog.setMessage(getString(R.string.loading_data));
				mProgressDialog.show();

				break;
			case HIDE_PROGRESSDIALOG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case MSG_DATA_LOADED:
				Object o = msg.obj;
				// Ignore results for an image that is no longer current
				if (o instanceof PictureMessage
						&& ((PictureMessage) o).imageUrl
								.equalsIgnoreCase(mImageUrl)) {
					// Example: fling from picture 2 to 3 while 2 is still downloading; 2's message
					// fails the URL check and is dropped, and mImageFile stays null.
					mImageFile = ((PictureMessage) o).file;
					loadDataToUI();
				}
				break;
			case MSG_DATA_LOAD_FAILED:
				Toast.makeText(PictureView.this,
						getString(R.string.error_load_image_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_ERROR:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(PictureView.this,
						getString(R.string.network_error), Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_HIDE_INFO_LAYOUT:
				showInfoLayout(false);
				break;
			case MSG_SHOW_COUNT_TOAST:
				if(mImageFile != null){
					// With mIndex 0 and 10 entries the inserted text is "1/10".
					mCountToast.setText(String.format(getString(R.string.joke_index_hint), (mIndex+1)+"/"+mImageList.size()));
					mCountToast.show();
				}
				break;
			}
		}

		// Updates the overlay text, enables Save only when STORE_PATH has no file of this name,
		// copies the file into SHARE_PATH and loads a page whose img points at that copy, centred
		// on black.
		private void loadDataToUI() {
			if (mImageFile != null) {
				updatePictureInfo();
				String storeLocation = STORE_PATH + mImageName;
				File saveFile = new File(storeLocation);
				if (saveFile.exists()) {
					buttonSave.setEnabled(false);
					buttonSave.setTextColor(Color.GRAY);
				} else {
					buttonSave.setEnabled(true);
					buttonSave.setTextColor(Color.WHITE);
				}
				// Copy the image file to /temp/ with a meaning name to share.
				String tempPath = SHARE_PATH + mImageName;
				File file = new File(tempPath);
				File parent = file.getParentFile();
				// The folder may already exist; the copy below decides between success and the
				// failure toast.
				if (parent != null)
					parent.mkdirs();
				if (FileIO.copyFile(mImageFile.getAbsolutePath(),
						file.getAbsolutePath())) {
					String imageUri = Uri.fromFile(file).toString();
					Log.d(TAG, "Load file : " + imageUri);
					String htmlString = "<body bgcolor = '#000000'><table cellpadding='0' cellspacing='0' border='0' width='100%' height = '100%'> "
							+ "<tr>  <td align='center'> <img width='"
							+ VeldelinConfig
									.getImageViewerWidth(PictureView.this, false)
							+ "' src='"
							+ imageUri
							+ "' /> </td> </tr> </table></body>";
					WebView webView = (WebView) mViewFliper.getCurrentView();
					webView.loadDataWithBaseURL("", htmlString, "text/html",
							"UTF-8", "");
					// Shows the overlay now and queues the position toast for when its timer runs
					// out.
					showInfoLayout(true);
					mHandler.sendEmptyMessageDelayed(
							MSG_SHOW_COUNT_TOAST, INFO_SHOW_TIME);
				} else {
					Toast.makeText(PictureView.this,
							getString(R.string.error_load_image_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else
				Toast.makeText(PictureView.this,
						getString(R.string.error_load_image_fail),
						Toast.LENGTH_SHORT).show();

		}

		private void updatePictureInfo() {
			mInfoTitle.setText(mPicture.title);
			mInfoSource.setText(getString(R.string.author) + mPicture.author);
			mInfoTime.setText(mPicture.date + "  "
					+ getString(R.string.comment) + "(" + mPicture.comment + ")");
		}
	};

	/**
	 * Both WebViews get the same setup because the flipper switches between them, and loading
	 * always draws into whichever one is current.
	 */
	private void initialize() {
		mInfoLayout = findViewById(R.id.layout_info);
		mInfoTitle = (TextView) findViewById(R.id.info_title);
		mInfoSource = (TextView) findViewById(R.id.info_source);
		mInfoTime = (TextView) findViewById(R.id.info_date);
		mInfoLayout.setVisibility(View.INVISIBLE);

		mWebView = (WebView) findViewById(R.id.webView_image);
		// Initial scale of 70 percent; the fling handlers compare against 0.7 to tell if the user
		// has zoomed in.
		mWebView.setInitialScale(70);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setDrawingCacheBackgroundColor(0x00000000);
		mWebView.setBackgroundColor(0x00000000);

		mWebView2 = (WebView) findViewById(R.id.webView_image2);
		mWebView2.setInitialScale(70);
		mWebView2.getSettings().setSupportZoom(true);
		mWebView2.getSettings().setJavaScriptEnabled(true);
		mWebView2.setDrawingCacheBackgroundColor(0x00000000);
		mWebView2.setBackgroundColor(0x00000000);

		buttonSave = (Button) findViewById(R.id.buttonSave);
		// The share button has the buttonBack id, and onClick sends that id to the share chooser.
		buttonShare = (Button) findViewById(R.id.buttonBack);
		buttonSave.setOnClickListener(this);
		buttonShare.setOnClickListener(this);

		layoutContent = (FlipLayout) findViewById(R.id.layout_content);

		mViewFliper = (ViewFlipper) findViewById(R.id.viewFlipper01);
		layoutContent.setOnFlingListener(new FlipLayout.OnFlingListener() {

			private Animation animRightIn = AnimationUtils.loadAnimation(
					PictureView.this, R.anim.push_right_in);
			private Animation animRightOut = AnimationUtils.loadAnimation(
					PictureView.this, R.anim.push_right_out);
			private Animation animLeftIn = AnimationUtils.loadAnimation(
					PictureView.this, R.anim.push_left_in);
			private Animation animLeftOut = AnimationUtils.loadAnimation(
					PictureView.this, R.anim.push_left_out);

			@Override
			public boolean onFlingRight() {

				// Only flip when the image is not zoomed in
				WebView webView = (WebView) mViewFliper.getCurrentView();
				// Above 0.7 means zoomed past the initial scale, so the fling is ignored and no
				// page flip happens.
				if(webView.getScale() > 0.7f)
					return false;
				// pickLastItem calls loadImage before showPrevious, so the black page goes into
				// the outgoing view, while the picture, handled later on the UI thread, is drawn
				// into whichever view is current by then.
				if (pickLastItem()) {
					mViewFliper.setInAnimation(animRightIn);
					mViewFliper.setOutAnimation(animRightOut);
					mViewFliper.showPrevious();
				}				
				// Returns false in every case, whether or not a flip happened.
				return false;
			}

			@Override
			public boolean onFlingLeft() {
				WebView webView = (WebView) mViewFliper.getCurrentView();				
				if(webView.getScale() > 0.7f)
					return false;
				if (pickNextItem()) {
					mViewFliper.setInAnimation(animLeftIn);
					mViewFliper.setOutAnimation(animLeftOut);
					mViewFliper.showNext();
				}
				return false;
			}

			@Override
			public boolean onTap() {
				
				if(mImageFile != null)
					showInfoLayout(true);
				return false;
			}

		});

	}

	/**
	 * Copies entry mIndex into the current-picture fields and clears mImageFile so buttons and
	 * taps ignore the old file. mImageUrl must be non-null here. For example, ".../b/123.jpg"
	 * gives "123.jpg", and a URL with no slash is used whole.
	 */
	private void initImageParam() {
		mPicture = mImageList.get(mIndex);
		mImageID = mImageList.get(mIndex).id;
		mImageUrl = mImageList.get(mIndex).imageUrl;
		mImageTitle = mImageList.get(mIndex).title;
		mImageFile = null;
		int pos = mImageUrl.lastIndexOf('/');
		if (pos != -1)
			mImageName = mImageUrl.substring(pos + 1);
		else
			mImageName = mImageUrl;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "+ onDestroy()");
		super.onDestroy();
		// Temp copies for display and sharing are removed when the screen closes.
		cleanTempFiles();
		Log.d(TAG, "- onDestory()");
	}

	/**
	 * Deletes only files placed directly in SHARE_PATH; listFiles gives null when the folder is
	 * missing, and that case is skipped.
	 */
	private void cleanTempFiles() {
		File file = new File(SHARE_PATH);
		File[] fileList = file.listFiles();
		if (fileList != null) {
			for(File f : fileList)
				f.delete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:// Share button click
			createShareIntentChooser();
			break;
		case R.id.buttonSave:
			saveImage();
			break;
		
		}
	}

	/**
	 * Advances only when another entry follows; at the last index it shows the end notice and
	 * returns false, so no flip happens.
	 */
	private boolean pickNextItem() {
		if (mIndex < mImageList.size() - 1) {
			mIndex++;
			showInfoLayout(false);
			loadImage();
			return true;
		} else {
			mCountToast.setText(getString(R.string.info_already_tail));
			mCountToast.show();
			return false;
		}
	}

	/**
	 * Steps back only above index 0; at the first entry it shows the start notice and returns
	 * false.
	 */
	private boolean pickLastItem() {
		if (mIndex <= 0) {
			mCountToast.setText(getString(R.string.info_already_head));
			mCountToast.show();
			return false;
		} else {
			mIndex--;
			showInfoLayout(false);
			loadImage();
			return true;
		}
	}

	/**
	 * This pairs a downloaded file with the URL it came from.
	 */
	class PictureMessage {
		public File file;
		/**
		 * The URL the file was fetched for, compared case-insensitively with mImageUrl when the
		 * message arrives.
		 */
		public String imageUrl;

		public PictureMessage(File file, String imageUrl) {
			this.file = file;
			this.imageUrl = imageUrl;
		}
	}
}
