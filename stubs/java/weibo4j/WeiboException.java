/*
 * Stand-in for the Sina weibo SDK (weibo4j), which no registry serves: a sign-in service, not
 * rebuilt. Only the members that the app calls are here.
 */
package weibo4j;

/** A failed weibo call, with the HTTP status it gave. */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mStatusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
