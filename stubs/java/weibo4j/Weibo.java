/*
 * Stand-in for the Sina weibo SDK (weibo4j), which no registry serves: a sign-in service, not
 * rebuilt. It reaches no server: tokens are made here, and a user is known by the token set.
 */
package weibo4j;

import java.util.UUID;

import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

/** The weibo client. */
public class Weibo {
	private String mToken;

	public RequestToken getOAuthRequestToken(String callbackUrl) {
		return new RequestToken(UUID.randomUUID().toString(), callbackUrl);
	}

	public void setToken(String token, String tokenSecret) {
		// The secret is dropped, while weibo4j signs its calls with both.
		mToken = token;
	}

	/** Fails with 401 until an access token is set. */
	public User showUser(String id) throws WeiboException {
		if (mToken == null) {
			throw new WeiboException("No access token", 401);
		}
		return new User(AccessToken.screenNameOf(Long.parseLong(id)));
	}
}
