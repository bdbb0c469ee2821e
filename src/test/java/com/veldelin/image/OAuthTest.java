/*
 * Robolectric tests of the OAuth login screen for Sina and QQ weibo. open starts the screen on an
 * authorize page and checks that the WebView loaded it. land calls the WebView client's
 * page-finished hook with a callback address, which is where the screen reads oauth_token and
 * oauth_verifier. On success the screen shows a toast, stores the account or token in shared
 * preferences and finishes; on failure it stays open.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.weibo.qq.QQLoginhelper;
import com.veldelin.image.weibo.qq.TokenStore;
import com.veldelin.image.weibo.sina.AccoutPersist;
import com.veldelin.image.weibo.sina.SinaLoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OAuthTest extends AppTestCase {

	private static VeldelinOAuthActivity open(String page) {
		Intent intent = new Intent(context(), VeldelinOAuthActivity.class).putExtra(VeldelinOAuthActivity.EXTRA_OAUTH_URL, page);
		VeldelinOAuthActivity login = Robolectric.buildActivity(VeldelinOAuthActivity.class, intent).setup().get();
		// The screen must load the page from the EXTRA_OAUTH_URL extra exactly as given.
		assertEquals(page, shadowOf(login.mWebView).getLastLoadedUrl());
		return login;
	}

	/** The login page sends the WebView on to this address. */
	private static void land(VeldelinOAuthActivity login, String url) {
		WebView web = login.mWebView;
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	@Test
	public void sinaLoginStoresTheActiveAccountForASixDigitVerifier() {
		VeldelinOAuthActivity login = open(SinaLoginHelper.getAuthorizeUrl());
		// A five-digit verifier is refused with the "Login failed!" toast, and the screen stays
		// open.
		land(login, "android://VeldelinOAuthActivity/sina?oauth_token=t&oauth_verifier=12345");
		assertEquals("Login failed!", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Six digits pass: account 123456 becomes the active user, and its name "weibo_123456" is
		// kept per id and set on SinaLoginHelper.mWeibo.
		land(login, "android://VeldelinOAuthActivity/sina?oauth_token=t&oauth_verifier=123456");
		assertEquals(login.getString(R.string.sina_blog_login_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		SharedPreferences accounts = login.getSharedPreferences(AccoutPersist.PREF_NAME, Context.MODE_PRIVATE);
		assertEquals(123456, accounts.getLong(AccoutPersist.KEY_ACTIVE_USER, 0));
		assertEquals("weibo_123456", accounts.getString("name_123456", null));
		assertEquals("weibo_123456", SinaLoginHelper.mWeibo.mUserSpName);
	}

	@Test
	public void qqLoginKeepsTheTokenAndAFailedExchangeStays() {
		VeldelinOAuthActivity login = open(QQLoginhelper.getAuthorizeUrl());
		// The request token is taken from the helper right after the page opens, and a callback
		// with any other token is refused.
		String requestToken = QQLoginhelper.oauth.getOauth_token();
		land(login, "android://VeldelinOAuthActivity/qq?oauth_token=unknown&oauth_verifier=v1");
		assertFalse(login.isFinishing());

		// With the matching token and verifier v1 the exchange succeeds, and the token the helper
		// then holds is stored under TokenStore.KEY_TOKEN.
		land(login, "android://VeldelinOAuthActivity/qq?oauth_token=" + requestToken + "&oauth_verifier=v1");
		assertEquals(login.getString(R.string.qq_blog_login_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		SharedPreferences token = login.getSharedPreferences(TokenStore.PREF_NAME, Context.MODE_PRIVATE);
		assertEquals(QQLoginhelper.oauth.getOauth_token(), token.getString(TokenStore.KEY_TOKEN, null));
	}
}
