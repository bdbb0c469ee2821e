/*
 * Backs the picture grid with cells of three kinds: pictures from the shared data list,
 * suggested-app ads from SuggestAppActivity.getList() and an optional footer cell that loads more.
 * When ads are shown, position 0 and every eleventh position after it hold an ad, and getCount,
 * getItem and getItemId translate positions with the same GAP + 1 stride. getView tags each cell
 * so the activity can tell pictures from ads, highlights an optional keyword in titles and loads
 * thumbnails asynchronously.
 */
package com.veldelin.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.APP;
import com.veldelin.image.model.Picture;
import com.veldelin.image.net.AsyncImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageListAdapter extends BaseAdapter {

	private List<Picture> mData;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private boolean mAddMore;

	private View mAddMoreView;

	private String mkeyword = null;

	private int mKeywordcolor = Color.YELLOW;

	private boolean mIsHighlightKeyword = false;

	private boolean mShowAd;

	/**
	 * Pictures between two ads; one ad cell plus ten pictures makes the stride of eleven.
	 */
	private static final int GAP = 10;

	private int mAdCount;

	private String loc;

	private boolean mIsChinese;

	/**
	 * Cell backgrounds cycle through these eight by position.
	 */
	private static int[] Bgs = { R.drawable.image_item_bg1, R.drawable.image_item_bg2, R.drawable.image_item_bg3, R.drawable.image_item_bg4, R.drawable.image_item_bg5,
			R.drawable.image_item_bg6, R.drawable.image_item_bg7, R.drawable.image_item_bg8 };

	private final static int BgSize = Bgs.length;

	private static final String TAG = "ImageListAdapter";

	public static final String TAG_IMAGE = "Image";

	public static final String TAG_AD = "Ad";

	/**
	 * Whether ads are shown is decided once here from the suggestion list's size.
	 */
	public ImageListAdapter(Context context, List<Picture> data, boolean addMore) {
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		mAddMore = addMore;
		mAdCount = SuggestAppActivity.getList().size();
		mShowAd = mAdCount != 0;
		loc = getLocaleLanguage();
		// The locale string is language-country, e.g. zh-CN or en-US.
		if (loc.equalsIgnoreCase("zh-CN")) {
			mIsChinese = true;
		} else {
			Log.d(TAG, "Current local = " + loc);
		}
	}

	private String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}

	@Override
	public int getCount() {
		int addMore = mAddMore ? 1 : 0;
		// With ads, n pictures get n / 10 + 1 ad cells; e.g. 25 pictures give ads at 0, 11 and 22,
		// 28 cells, plus 1 for the footer.
		return mShowAd ? mData.size() + (mData.size() / GAP) + 1 + addMore : mData.size() + addMore;
	}

	@Override
	public Picture getItem(int position) {
		Picture picture = null;
		if (mAddMore && position == getCount() - 1) {
			picture = null;
		} else {
			if (mShowAd) {
				// Ad cells rotate through the suggestion list: position 22 is ad cell 2 and takes
				// app 2 % size.
				if ((position % (GAP + 1) == 0)) {
					List<APP> list = SuggestAppActivity.getList();
					int index = (position / (GAP + 1)) % list.size();
					APP app = list.get(index);
					picture = app.toPicture();
				} else {
					// Subtracts the ad cells up to and including this position; e.g. position 23
					// maps to 23 - 2 - 1 = 20.
					picture = mData.get(position - (position / (GAP + 1)) - 1);
				}
			} else {
				picture = mData.get(position);
			}
		}
		return picture;
	}

	@Override
	public long getItemId(int position) {
		long l = position;
		if (mShowAd) {
			if ((position % (GAP + 1) == 0)) {
				// -1 marks an ad; other positions get the same picture index as getItem, which the
				// activity passes on as the image index.
				l = -1;
			} else {
				l = position - (position / (GAP + 1)) - 1;
			}
		}
		return l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mAddMore && position == getCount() - 1) {
			view = getAddMoreView(position);
		} else {
			view = mLayoutInflater.inflate(R.layout.image_list_item, parent, false);

			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView content = (ImageView) view.findViewById(R.id.content);

			final Picture item = getItem(position);

			if (item == null) {
				view = getAddMoreView(position);
			} else {

				if (item.id == -1) {
					// Ad pictures carry id -1; the tag joins the ad prefix and the author field,
					// which the activity opens as a link.
					view.setTag(TAG_AD + item.author);
				} else {
					view.setTag(TAG_IMAGE);
				}
				if (mIsHighlightKeyword && mkeyword != null && mkeyword.length() > 0) {
					SpannableString titleText = new SpannableString(item.title);

					// The keyword is quoted so it matches literally; every occurrence gets the
					// highlight background and red text.
					Pattern p = Pattern.compile(Pattern.quote(mkeyword));
					Matcher m = p.matcher(titleText);
					while (m.find()) {
						int start = m.start();
						int end = m.end();
						titleText.setSpan(new BackgroundColorSpan(mKeywordcolor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						titleText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					title.setText(titleText);
				} else {
					title.setText(item.title);
				}
				// load the thumbnail asynchronously, the callback sets it once ready
				Drawable drawable = VeldelinConfig.getImageLoader().loadDrawable(item.imageThumbnailUrl, content, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
				// If the loader returns nothing now, the fail placeholder is shown and the
				// callback replaces it when a drawable arrives.
				if (drawable != null) {
					content.setImageDrawable(drawable);
				} else {
					content.setImageResource(R.drawable.pic_download_fail);
				}
				view.setBackgroundResource(Bgs[position % BgSize]);
			}
		}
		return view;
	}

	/**
	 * One footer view is inflated once and returned for every footer position; only its background
	 * is updated.
	 */
	private View getAddMoreView(int position) {
		if (mAddMoreView == null) {
			mAddMoreView = LayoutInflater.from(mContext).inflate(R.layout.image_list_item, null);
			TextView title = (TextView) mAddMoreView.findViewById(R.id.title);
			ImageView content = (ImageView) mAddMoreView.findViewById(R.id.content);
			content.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			title.setText(mContext.getString(R.string.add_more));
			title.setVisibility(View.INVISIBLE);
			content.setImageResource(R.drawable.download);
		}
		mAddMoreView.setBackgroundResource(Bgs[position % BgSize]);
		return mAddMoreView;
	}

	/**
	 * Setting a keyword also turns highlighting on; setShowKeywordHighligh can turn it off again.
	 */
	public void setKeyword(String keyword) {
		this.mkeyword = keyword;
		mIsHighlightKeyword = true;
	}

	public void setKeywordHighlightColor(int color) {
		this.mKeywordcolor = color;
	}

	public void setShowKeywordHighligh(boolean show) {
		this.mIsHighlightKeyword = show;
	}
}
