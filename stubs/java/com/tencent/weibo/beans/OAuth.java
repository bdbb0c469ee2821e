/*
 * Stand-in for the QQ weibo SDK's OAuth types, which no registry serves: a sign-in service, not
 * rebuilt. Only the members that the app calls are here.
 */
package com.tencent.weibo.beans;

/** The OAuth state of one QQ weibo login. Status 0 is good, 2 a failed exchange. */
public class OAuth {
	private final String mCallback;
	private String mToken;
	private String mTokenSecret;
	private String mVerifier;
	private int mStatus;

	public OAuth(String callback) {
		mCallback = callback;
	}

	public String getOauth_callback() {
		return mCallback;
	}

	public String getOauth_token() {
		return mToken;
	}

	public void setOauth_token(String token) {
		mToken = token;
	}

	public String getOauth_token_secret() {
		return mTokenSecret;
	}

	public void setOauth_token_secret(String secret) {
		mTokenSecret = secret;
	}

	public String getOauth_verifier() {
		return mVerifier;
	}

	public void setOauth_verifier(String verifier) {
		mVerifier = verifier;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}
}
