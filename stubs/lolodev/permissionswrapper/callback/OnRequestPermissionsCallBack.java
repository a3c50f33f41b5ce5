package lolodev.permissionswrapper.callback;

/**
 * Stand-in for the permissionswrapper library, which no registry serves: the answer to a
 * PermissionWrapper request.
 */
public interface OnRequestPermissionsCallBack {

    void onGrant();

    void onDenied(String permission);
}
