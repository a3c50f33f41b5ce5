package lolodev.permissionswrapper.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permissionswrapper library, which no registry serves. It asks the activity's
 * missing runtime permissions through a headless fragment (the activity must be a
 * FragmentActivity), first showing the rationale when the system says to, and reports onGrant()
 * once all are granted or onDenied(permission) for the first one refused; with go-to-settings on,
 * a permission refused for good opens this app's system settings.
 */
public class PermissionWrapper {

    private static final int REQUEST_CODE = 4321;
    private static final String TAG = "PermissionWrapper";

    private final Activity mActivity;
    private final String[] mPermissions;
    private final String mRationale;
    private final boolean mGoSettings;
    private final OnRequestPermissionsCallBack mCallBack;

    private PermissionWrapper(Builder builder) {
        mActivity = builder.mActivity;
        mPermissions = builder.mPermissions;
        mRationale = builder.mRationale;
        mGoSettings = builder.mGoSettings;
        mCallBack = builder.mCallBack;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        boolean rationale = false;
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            }
        }
        if (missing.isEmpty()) {
            mCallBack.onGrant();
        } else if (rationale && mRationale != null) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(mRationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(missing))
                    .show();
        } else {
            ask(missing);
        }
    }

    private void ask(List<String> missing) {
        RequestFragment fragment = new RequestFragment();
        fragment.mWrapper = this;
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void onResult(String[] permissions, int[] grantResults) {
        if (permissions.length == 0) {
            return; // an interrupted request is answered empty: cancelled, the open one answers later
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (mGoSettings && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                    mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", mActivity.getPackageName(), null)));
                }
                mCallBack.onDenied(permissions[i]);
                return;
            }
        }
        mCallBack.onGrant();
    }

    public static class RequestFragment extends Fragment {
        private PermissionWrapper mWrapper;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (mWrapper != null && requestCode == REQUEST_CODE) {
                mWrapper.onResult(permissions, grantResults);
            }
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private String[] mPermissions = new String[0];
        private String mRationale;
        private boolean mGoSettings;
        private OnRequestPermissionsCallBack mCallBack;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder addPermissions(String[] permissions) {
            mPermissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder addPermissionsGoSettings(boolean goSettings) {
            mGoSettings = goSettings;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            mCallBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }
}
