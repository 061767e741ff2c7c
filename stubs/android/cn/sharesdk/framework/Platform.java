// Stand-in for the ShareSDK sharing SDK (cn.sharesdk.framework.Platform): no jar on Maven Central.
// No third-party platform can be reached, so no account is ever authorised: the database holds
// nothing until someone fills it, and reading the user reports an error to the listener.
package cn.sharesdk.framework;

public class Platform {

	/** Action code of "read the user's profile", as the callers test for it. */
	private static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final Db db = new Db();
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Db getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.userId != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	/** Whether to sign in through the platform's own app; there is none here, so nothing changes. */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Reads the profile of the given account (null: the authorised one). */
	public void showUser(String account) {
		if (listener != null) {
			listener.onError(this, ACTION_USER_INFOR,
					new IllegalStateException(name + " is not available"));
		}
	}

	/** The platform's stored account. */
	public static class Db {
		public String userId;
		public String userName;
		public String userIcon;

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserIcon() {
			return userIcon;
		}
	}
}
