/*
 * Stand-in for the Sina weibo SDK (weibo4j), which no registry serves: a sign-in service, not
 * rebuilt. Only the members that the app calls are here.
 */
package weibo4j.http;

/** The token that signs a user's calls. */
public class AccessToken {
	private final long mUserId;
	private final String mToken;
	private final String mTokenSecret;

	public AccessToken(long userId, String token, String tokenSecret) {
		mUserId = userId;
		mToken = token;
		mTokenSecret = tokenSecret;
	}

	public static String screenNameOf(long userId) {
		return "weibo_" + userId;
	}

	public long getUserId() {
		return mUserId;
	}

	public String getScreenName() {
		return screenNameOf(mUserId);
	}

	public String getToken() {
		return mToken;
	}

	public String getTokenSecret() {
		return mTokenSecret;
	}
}
