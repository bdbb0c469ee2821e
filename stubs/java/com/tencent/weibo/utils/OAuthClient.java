/*
 * Stand-in for the QQ weibo SDK's OAuth client, which no registry serves: a sign-in service, not
 * rebuilt. It reaches no server: it hands out request tokens and trades one it handed out, with a
 * verifier, for an access token.
 */
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OAuthClient {
	private final Set<String> mRequestTokens = new HashSet<String>();

	public OAuth requestToken(OAuth oauth) {
		oauth.setOauth_token(UUID.randomUUID().toString());
		oauth.setOauth_token_secret(UUID.randomUUID().toString());
		oauth.setStatus(0);
		mRequestTokens.add(oauth.getOauth_token());
		return oauth;
	}

	/** An unknown request token or an empty verifier gives status 2. */
	public OAuth accessToken(OAuth oauth) {
		String verifier = oauth.getOauth_verifier();
		// Any non-empty verifier passes here; an OAuth server would check it.
		if (!mRequestTokens.remove(oauth.getOauth_token()) || verifier == null || verifier.length() == 0) {
			oauth.setStatus(2);
			return oauth;
		}
		oauth.setOauth_token(UUID.randomUUID().toString());
		oauth.setOauth_token_secret(UUID.randomUUID().toString());
		oauth.setStatus(0);
		return oauth;
	}
}
