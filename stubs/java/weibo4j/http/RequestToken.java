/*
 * Stand-in for the Sina weibo SDK (weibo4j), which no registry serves: a sign-in service, not
 * rebuilt. It reaches no server: the access token is made here from the verifier.
 */
package weibo4j.http;

import java.util.UUID;

import weibo4j.WeiboException;

/** The token that the user authorizes on the login page. */
public class RequestToken {
	private final String mToken;
	private final String mCallbackUrl;

	public RequestToken(String token, String callbackUrl) {
		mToken = token;
		mCallbackUrl = callbackUrl;
	}

	public String getAuthorizationURL() {
		return "http://api.t.sina.com.cn/oauth/authorize?oauth_token=" + mToken
				+ "&oauth_callback=" + mCallbackUrl;
	}

	/** The user id is taken from the verifier; an empty verifier is refused with 401. */
	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("No verifier", 401);
		}
		return new AccessToken(Long.parseLong(verifier), UUID.randomUUID().toString(),
				UUID.randomUUID().toString());
	}
}
