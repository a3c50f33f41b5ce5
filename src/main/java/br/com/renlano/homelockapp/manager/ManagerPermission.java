package br.com.renlano.homelockapp.manager;

import android.os.Build;

import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;

/**
 * The Class ManagerPermission. <br>
 */
public class ManagerPermission {
	/**
	 * Only Builder.build sets this. getInstance returns null until then, and each later build
	 * replaces the instance.
	 */
	private static ManagerPermission mManager;
	private String[] mPermissions;
	
	private ManagerPermission () {}
	
	/**
	 * Gets the single instance of ManagerPermission.
	 *
	 * @return single instance of ManagerPermission
	 */
	public static ManagerPermission getInstance() {
		return mManager; 
	}
	
	/**
	 * Gets the dependence permissions.
	 *
	 * @return the dependence permissions
	 */
	public String[] getDependencePermissions() {
		return mPermissions;
	}
	
	/**
	 * Need permissions.
	 *
	 * @return true, if successful
	 */
	public boolean needPermissions () {
		// True only on M or later with at least one permission set; a null or empty list gives
		// false.
		return isVersionMoreM() && 
				mPermissions != null && 
				mPermissions.length > 0;
	}
	
	/**
	 * Checks if is version more m.
	 *
	 * @return true, if is version more m
	 */
	public boolean isVersionMoreM () {
		return KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.M);
	}
	
	/**
	 * Checks if is version more kit kat.
	 *
	 * @return true, if is version more kit kat
	 */
	public boolean isVersionMoreKitKat () {
		return KtCompatibilityVersion.INSTANCE.isBigger(Build.VERSION_CODES.KITKAT);
	}

	/**
	 * The Class Builder. <br>
	 */
	public static class Builder {
		private ManagerPermission mManagerPermissions;

		/**
		 * Instantiates a new builder.
		 */
		public Builder () {
			mManagerPermissions = new ManagerPermission();
		}

		/**
		 * Sets the dependence permissions.
		 *
		 * @param permissions the permissions
		 * @return the builder
		 */
		public Builder setPermissions (String ... permissions) {
			// The varargs array is stored as given. Calling with no arguments stores an empty
			// array, so needPermissions becomes false.
			mManagerPermissions.mPermissions = permissions;
			return this;
		}

		/**
		 * Build ManagerPermission.
		 *
		 * @return the ManagerPermission
		 */
		public synchronized ManagerPermission build () {
			// Publishing here makes the most recently built manager the one returned by
			// getInstance.
			mManager = mManagerPermissions;
			return mManager;
		}
	}
}
