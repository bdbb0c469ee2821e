/*
 * Stand-in for the Sina weibo SDK (weibo4j), which no registry serves: a sign-in service, not
 * rebuilt. Only the members that the app calls are here.
 */
package weibo4j;

/** A weibo user. */
public class User {
	private final String mScreenName;

	public User(String screenName) {
		mScreenName = screenName;
	}

	public String getScreenName() {
		return mScreenName;
	}
}
