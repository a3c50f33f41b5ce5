package br.com.renlano.homelockapp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import br.com.renlano.homelockapp.activity.conf.ConfInitializeActivity;
import br.com.renlano.homelockapp.activity.conf.FakeHomeLauncherActivity;

/**
 * Makes the system ask the user again which app is the home app.
 */
public class HomeUtils {

    private static HomeUtils mInstance;

    private final Context mContext;

    private HomeUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized HomeUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HomeUtils(context);
        }
        return mInstance;
    }

    /**
     * Enables this app's home entry, and briefly a second one: a new home app makes the system
     * drop the saved default, so the HOME intent brings up the chooser.
     */
    public void onClickResetLaucher() {
        PackageManager packageManager = mContext.getPackageManager();
        ComponentName fakeHome = new ComponentName(mContext, FakeHomeLauncherActivity.class);

        packageManager.setComponentEnabledSetting(new ComponentName(mContext, ConfInitializeActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(fakeHome,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(home);

        packageManager.setComponentEnabledSetting(fakeHome,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
