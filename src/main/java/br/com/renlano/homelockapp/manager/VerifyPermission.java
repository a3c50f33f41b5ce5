package br.com.renlano.homelockapp.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

/**
 * The Class VerifyPermission. <br>
 */
public class VerifyPermission {
	private static VerifyPermission mActivityPermissions;
	private Activity mActivity = null;
	private ManagerPermission mManagerPermissions = null;

	private VerifyPermission (@NonNull Activity activity, @NonNull ManagerPermission managerPermissions) {
		mActivity = activity;
		mManagerPermissions = managerPermissions;
	}

	/**
	 * Gets the single instance of VerifyPermission.
	 *
	 * @param activity the activity
	 * @param managerPermissions the permission manager
	 * @return single instance of VerifyPermission
	 */
	public static VerifyPermission getInstance(@NonNull Activity activity, @NonNull ManagerPermission managerPermissions) {
		// The first call fixes the manager. Each call makes its activity the one that asks, so a
		// recreated screen does not ask through the destroyed one.
		if (mActivityPermissions == null) {
			mActivityPermissions = new VerifyPermission(activity, managerPermissions);
		}
		mActivityPermissions.mActivity = activity;
		return mActivityPermissions;
	}
	
	/**
	 * Check perm.
	 *
	 * @return true, if successful
	 */
	public boolean checkPermissions () {
		// On a false result, a request dialog has been started, and the outcome arrives later
		// through its callback.
		if (allPermissionsAreGranted()) {
			return true;
		} else {
			showPermissionsRequest();
			return false;
		}
	}

	/**
	 * All permission are granted.
	 *
	 * @return true, if successful
	 */
	public boolean allPermissionsAreGranted () {
		// permissions not required for this version.
		if (!mManagerPermissions.needPermissions()) {
			return true;
		}

		// Every listed permission must be granted; the first missing one returns false.
		for (String permission : mManagerPermissions.getDependencePermissions()) {
			if (mActivity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Show request.
	 */
	private void showPermissionsRequest () {

			new PermissionWrapper.Builder(mActivity)
					.addPermissions(ManagerPermission.getInstance().getDependencePermissions())
					.addPermissionRationale("Para o pleno funcionamento do aplicativo, " +
							"TODAS as permissões solicitadas devem ser aceitas.")
					.addPermissionsGoSettings(true)
					.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
						@Override
						public void onGrant() {
							Log.i("RuntimePermissionsAc", "Permission was granted");
							// Re-checks after a grant. If any permission is still missing, this
							// starts another request.
							checkPermissions();
						}

						@Override
						public void onDenied(String permission) {
							Log.i("RuntimePermissionsAc", "Permission was not granted.");
						}
					})
					.build()
					.request();

	}

}
