/*
 * Shows and posts comments for one joke whose id comes from the intent. Pages are fetched on
 * worker threads through VeldelinConfig.getNetworkLink(), and results come back to the UI thread
 * through mHandler.post, where mCommentList, mPage and the end flag are updated. mHandler messages
 * drive the loading toast and the list refresh. The footer view loads the next page, the menu item
 * restarts from page 1, and the send button uploads a comment. mLoading and mSending keep a second
 * load or upload from starting while one is running.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.CommentState;
import com.veldelin.image.model.JComment;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes handled by mHandler below; workers send them so that toasts and list changes
	 * happen on the UI thread.
	 */
	private static final int MENU_REFRESH = 1;
	protected static final int MSG_DATA_LOADED = 10002;
	protected static final int MSG_DATA_EMPTY = 10000;
	protected static final int MSG_DATA_LOADING = 10001;
	protected static final int MSG_ALL_LOADED = 10003;
	protected static final int MSG_SEND_FINISH = 10004;
	protected static final int MSG_SENDING = 10005;
	public static final String EXTRA_JOKE_ID = "joke_id";

	private List<JComment> mCommentList = new ArrayList<JComment>();
	protected boolean mAllCommentLoaded;
	protected boolean mSending;
	private boolean mLoading;

	private ListView mListView;
	private EditText mEditContent;
	private EditText mEditUser;
	private Button mSendBtn;
	/**
	 * Next page to request. It starts at 1 and only grows when a fetch returns at least one
	 * comment, so a failed page is asked for again on the next tap.
	 */
	private int mPage = 1;
	private View mFootView;
	private CommentAdapter mAdaper;
	private CustomToast mToast;
	private int mJokeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_page);
		mJokeId = getIntent().getIntExtra(EXTRA_JOKE_ID, 0);

		// A missing extra gives 0: the screen closes without loading.
		if (mJokeId == 0) {
			finish();
			return;
		}

		initUI();
		loadCommentList(true);
	}

	/**
	 * One load runs at a time: a tap while a page is loading is ignored. The page is fetched on a
	 * worker thread, and the list and mPage are changed on the UI thread, where the adapter reads
	 * them.
	 */
	private synchronized void loadCommentList(final boolean clear) {
		if (mLoading) {
			return;
		}
		mLoading = true;
		new Thread() {
			public void run() {
				// This path never reaches the success runnable, so the MSG_ALL_LOADED case clears
				// mLoading instead; without that, every later load would be ignored.
				if (mAllCommentLoaded) {
					mHandler.sendEmptyMessage(MSG_ALL_LOADED);
					return;
				}

				mHandler.sendEmptyMessage(MSG_DATA_LOADING);
				final List<JComment> list = VeldelinConfig.getNetworkLink()
						.getCommentList(mJokeId, mPage);
				mHandler.post(new Runnable() {
					public void run() {
						mLoading = false;
						if (list != null && list.size() > 0) {
							mPage++;
							if (clear) {
								mCommentList.clear();
							}
							mCommentList.addAll(list);
							// A last item with floor 1 ends paging. For example, a page whose
							// items run from floor 20 down to 1 sets the flag, and the next tap
							// only shows the all-loaded toast.
							if (mCommentList.size() > 0
									&& mCommentList.get(mCommentList.size() - 1).floor == 1) {
								// 最后一页
								mAllCommentLoaded = true;
							}
						} else {
							// A null or empty result gives an error toast only when comments exist
							// and mPage is below the page field of the first one. With mPage 3 and
							// page 5 the toast shows; on an empty first load nothing is shown.
							if (mCommentList.size() > 0
									&& mPage < mCommentList.get(0).page) {
								// 网络有问题
								mHandler.sendEmptyMessage(MSG_DATA_EMPTY);
							}
						}
						// Sent on both branches, so the loading toast is dismissed and the footer
						// and adapter are set up even when the fetch fails.
						mHandler.sendEmptyMessage(MSG_DATA_LOADED);
					}
				});
			};
		}.start();
	}

	protected void loadDataToUI() {
		// The footer is attached once, on the first call and before setAdapter, so it stays below
		// the rows for every later refresh.
		if (mFootView == null && mAdaper == null) {
			mFootView = LayoutInflater.from(this).inflate(
					R.layout.list_foot_add_more, null);
			mFootView.setOnClickListener(this);
			mListView.addFooterView(mFootView);
		}

		if (mCommentList != null) {
			if (mAdaper == null) {
				// The adapter wraps mCommentList itself, so notifyDataSetChanged picks up what a
				// load added.
				mAdaper = new CommentAdapter(this, 0, mCommentList);
				mListView.setAdapter(mAdaper);
			} else {
				mAdaper.notifyDataSetChanged();
			}
		}
	}

	private void initUI() {
		mEditContent = (EditText) findViewById(R.id.editText_comment);
		mEditUser = (EditText) findViewById(R.id.editText_name);
		mSendBtn = (Button) findViewById(R.id.btn_Comment);

		mEditUser.setText(LaifudaoData.userName);
		mSendBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listView_content);
		mListView.setDivider(getResources().getDrawable(R.drawable.home_line));
		mListView.setBackgroundColor(getResources().getColor(
				R.color.listview_bg));
		mListView.setCacheColorHint(0);

	}

	@Override
	public void onClick(View v) {
		// 加载更多
		if (v == mFootView) {
			loadCommentList(false);
			return;
		}
		// 提交数据
		if (v == mSendBtn) {
			updateComment();
			return;
		}
	}

	class CommentAdapter extends ArrayAdapter<JComment> {

		private LayoutInflater mLayoutInflater;

		public CommentAdapter(Context context, int textViewResourceId,
				List<JComment> objects) {
			super(context, 0, objects);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mLayoutInflater.inflate(
					R.layout.comment_lis_item, parent, false);
			TextView contentView = (TextView) view
					.findViewById(R.id.comment_content);
			TextView userView = (TextView) view.findViewById(R.id.comment_user);
			TextView timeView = (TextView) view.findViewById(R.id.comment_time);

			JComment item = getItem(position);
			contentView.setText(Html.fromHtml(item.comment));
			// The user name is followed by the floor number, formatted through the floor_index
			// string resource.
			userView.setText(item.user
					+ " "
					+ String.format(getString(R.string.floor_index), item.floor));
			timeView.setText(item.date);

			// Rows alternate backgrounds by position: 0, 2, 4 get list_item_bg2 and 1, 3, 5 get
			// list_item_bg.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.drawable.list_item_bg2);
			} else {
				view.setBackgroundResource(R.drawable.list_item_bg);
			}

			return view;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a send, the list is only redrawn from mCommentList; the upload does not add
			// the new comment to it.
			case MSG_DATA_LOADED:
			case MSG_SEND_FINISH:
				if (mToast != null) {
					mToast.dismiss();
				}
				loadDataToUI();
				break;

			case MSG_DATA_EMPTY:
				Toast.makeText(CommentActivity.this,
						getString(R.string.load_data_error), Toast.LENGTH_SHORT).show();
				break;
				
			case MSG_DATA_LOADING:
				if (mToast == null) {
					mToast = new CustomToast(CommentActivity.this);
				}
				mToast.setMessage(getString(R.string.loading_data));
				mToast.show();
				break;

			case MSG_ALL_LOADED:
				mLoading = false;
				Toast.makeText(CommentActivity.this, getString(R.string.load_all_pages),
						Toast.LENGTH_SHORT).show();
				break;
				
			case MSG_SENDING:
				if (mToast == null) {
					mToast = new CustomToast(CommentActivity.this);
				}
				mToast.setMessage(getString(R.string.sending));
				mToast.show();
				break;
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, getString(R.string.menu_get_latest));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENU_REFRESH:
			refreshCommentList();
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Resets paging and the end flag. The next successful page replaces the whole list. While a
	 * page is loading, the refresh is ignored like a second tap.
	 */
	private void refreshCommentList() {
		if (mLoading) {
			return;
		}
		mPage = 1;
		mAllCommentLoaded = false;
		loadCommentList(true);
	}

	/**
	 * Checks run in order: empty comment, empty name, upload already running. Each failure shows
	 * its own toast and nothing is sent.
	 */
	private synchronized void updateComment() {
		final String comment = mEditContent.getText().toString().trim();
		final String user = mEditUser.getText().toString().trim();

		if (comment.length() == 0) {
			Toast.makeText(this, getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
			return;
		}

		if (user.length() == 0) {
			Toast.makeText(this, getString(R.string.name_null), Toast.LENGTH_SHORT).show();
			return;
		}

		if (mSending) {
			Toast.makeText(this, getString(R.string.sending), Toast.LENGTH_SHORT).show();
			return;
		}

		mSending = true;
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_SENDING);
				final CommentState state = VeldelinConfig.getNetworkLink()
						.uploadComment(mJokeId, user, comment);
				// mSending is cleared on the worker as soon as the upload returns, before the
				// result toast appears on the UI thread.
				mSending = false;
				mHandler.sendEmptyMessage(MSG_SEND_FINISH);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A null state means the upload failed. Otherwise the server's response
						// text is shown, and only a response containing the success text stores
						// the name for later prefill and clears the comment box.
						if (state == null) {
							Toast.makeText(CommentActivity.this, getString(R.string.comment_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CommentActivity.this, state.response,
									Toast.LENGTH_SHORT).show();
							if (state.response.contains("提交成功")) {
								LaifudaoData.userName = user;
								mEditContent.setText("");
							}
						}
					}
				});
			};
		}.start();
	}
}
