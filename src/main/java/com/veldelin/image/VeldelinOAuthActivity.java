/*
 * Hosts a WebView that loads the URL from EXTRA_OAUTH_URL and checks each finished page against
 * two callback URLs. On a match it takes the token and verifier from the query, exchanges them for
 * an access token through the static state in QQLoginhelper or SinaLoginHelper, stores the result,
 * shows a toast and finishes. The exchange runs inside onPageFinished on the UI thread. Pages that
 * match neither callback just keep loading in the view.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veldelin.image.christmas.R;
import com.veldelin.image.weibo.qq.QQLoginhelper;
import com.veldelin.image.weibo.qq.TokenStore;
import com.veldelin.image.weibo.sina.AccoutPersist;
import com.veldelin.image.weibo.sina.SinaLoginHelper;

import weibo4j.User;
import weibo4j.WeiboException;

public class VeldelinOAuthActivity extends Activity {

	private static final String TAG = "OAuthActivity";
	WebView mWebView;
	public static final String EXTRA_OAUTH_URL = "oauth_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_activity);
		mWebView = (WebView) findViewById(R.id.webView_oauth);
		mWebView.getSettings().setJavaScriptEnabled(true);
		  mWebView.getSettings().setSupportZoom(true);
		  mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished()" + url);
				// Both checks use contains, not a prefix test, and the first one wins if both
				// strings appear.
				if (url.contains("android://VeldelinOAuthActivity/qq?oauth_token=")) {
					Log.d(TAG, "got qq call back");
					getQQPin(url);
				} else if (url
						.contains("android://VeldelinOAuthActivity/sina?oauth_token=")) {
					Log.d(TAG, "got sina call back");
					getSinaPin(url);
				}
				super.onPageFinished(view, url);
			}
		});
		final String url = getIntent().getStringExtra(EXTRA_OAUTH_URL);
		mWebView.loadUrl(url);
	}

	protected void getQQPin(final String url) {
		// do some parsing to get the pin and then obtain a token
		String token = url.substring(url.indexOf('=') + 1, url.lastIndexOf('&'));
		String verifier = url.substring(url.lastIndexOf('=') + 1);
		Log.d(TAG, "url = " + url);
		Log.d(TAG, "token = " + token);
		Log.d(TAG, "verifier = " + verifier);
		QQLoginhelper.oauth.setOauth_verifier(verifier);
		QQLoginhelper.oauth.setOauth_token(token);
		// Exceptions and Errors are both printed and swallowed, so a failed exchange leaves oauth
		// as set above and the status check decides.
		try {
			QQLoginhelper.oauth = QQLoginhelper.authClient
					.accessToken(QQLoginhelper.oauth);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		// A status of 2 is the only one taken as failure; the activity then stays open with no
		// toast.
		if (2 == QQLoginhelper.oauth.getStatus()) {
			Log.d(TAG, "Get Access Token failed!");
		} else {
			Log.d(TAG, "OAuthActivity Oauth_token received");
			Log.d(TAG, "OAuthActivity Oauth_token_secret received");
			TokenStore.store(VeldelinOAuthActivity.this, QQLoginhelper.oauth);
			Log.d(TAG, "Got q weibo token");

			Toast.makeText(VeldelinOAuthActivity.this,
					getString(R.string.qq_blog_login_ok), Toast.LENGTH_SHORT)
					.show();

			finish();
		}
	}

	private void getSinaPin(final String url) {
		// get oauth_token, pin
		url.substring(url.indexOf('=') + 1, url.lastIndexOf('&'));
		// Only a verifier of exactly six digits goes on; anything else reaches the failure toast
		// at the end.
		String verifier = url.substring(url.lastIndexOf('=') + 1);
		if (verifier.matches("[0-9]{6}")) {
			try {
				SinaLoginHelper.accessToken = SinaLoginHelper.requestToken
						.getAccessToken(verifier);
			} catch (WeiboException te) {
				// A 401 prints a short message; other codes print the stack trace.
				if (401 == te.getStatusCode()) {
					System.out.println("Unable to get the access token.");
				} else {
					te.printStackTrace();
				}
				// A failed exchange leaves no token, so an earlier login is not taken for this one.
				SinaLoginHelper.accessToken = null;
			}
			if (SinaLoginHelper.accessToken != null) {
				SinaLoginHelper.mWeibo.mUserSpID = SinaLoginHelper.accessToken
						.getUserId();

				// If no user comes back, the code falls through to the failure toast while
				// accessToken stays set.
				User user = SinaLoginHelper.loadCurrentUserInfo();

				if (user != null) {
					// add account to the persisted accounts
					String userName = user.getScreenName();
					AccoutPersist ap = new AccoutPersist();
					// The account is saved and made active before its id, name and token are
					// copied into mWeibo.
					ap.adduser(this, SinaLoginHelper.accessToken.getUserId(),
							userName, SinaLoginHelper.accessToken.getToken(),
							SinaLoginHelper.accessToken.getTokenSecret());
					ap.setActiveUser(this,SinaLoginHelper.accessToken.getUserId());

					SinaLoginHelper.mWeibo.mUserSpID = SinaLoginHelper.accessToken
					.getUserId();
					SinaLoginHelper.mWeibo.mUserSpName = SinaLoginHelper.accessToken
							.getScreenName();
					SinaLoginHelper.mWeibo.setToken(
							SinaLoginHelper.accessToken.getToken(),
							SinaLoginHelper.accessToken.getTokenSecret());

					Toast.makeText(VeldelinOAuthActivity.this,
							getString(R.string.sina_blog_login_ok), Toast.LENGTH_SHORT)
							.show();
					finish();
					// Return skips the failure toast, which every other path through this method
					// reaches.
					return;
				}
			}
		}
		Toast.makeText(VeldelinOAuthActivity.this, "Login failed!", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

}
