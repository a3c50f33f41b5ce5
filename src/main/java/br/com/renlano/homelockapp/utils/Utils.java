/*
 * Static helpers that check permissions and whether this app is the default home screen, and that
 * apply the user's choice about usage-stats and overlay access. Each accept method first stores
 * the choice through KtConfiguracaoAppHelper. It then starts or stops SecurityAdmin services, and
 * SecurityViewerBar overlays, only when the matching permission check passes. It ends by storing
 * an ignore flag that is true while that permission is still missing.
 */
package br.com.renlano.homelockapp.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.classes.SecurityViewerBar;

public class Utils {

    static public boolean usageAccessGranted(Context context) {
        // Usage access is not queried below Lollipop, which has none, and counts as granted.
        if (KtCompatibilityVersion.INSTANCE.isSmaller(Build.VERSION_CODES.LOLLIPOP)) return true;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts, so
        // MODE_DEFAULT or MODE_ERRORED both yield false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    static public boolean isHomeApp(Context context) {
        boolean isHome;
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final PackageManager pm = context.getPackageManager();
            // If no home activity resolves, the dereference below fails and the catch turns that
            // into false.
            final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if(resolveInfo.activityInfo == null){
                isHome = false;
            }else {
                // True only when the resolved default home activity belongs to this package.
                isHome = context.getPackageName().equals(resolveInfo.activityInfo.packageName);
            }
        }catch (Exception e){
            isHome = false;
        }
        return isHome;
    }

    static public boolean checkUsageStatsPermission(Context context){
        // Above the KitKat version code the usage-stats app-op is read; older versions report the
        // permission as granted.
        if (KtCompatibilityVersion.INSTANCE.isBigger(Build.VERSION_CODES.KITKAT)) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,android.os.Process.myUid(), context.getPackageName());

            return mode == AppOpsManager.MODE_ALLOWED;
        }

        return true;
    }

    static public boolean checkCanDrawOverlaysPermission(Context context){
        // On that device a stored yes for the overlay option returns true early; otherwise the
        // system check below decides.
        if(deviceGambi()) {
            KtConfiguracaoAppHelper configuracaoAppHelper = KtConfiguracaoAppHelper.Companion.getInstance(context);
            if (configuracaoAppHelper.isConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY")) {
                return true;
            }
        }

        // Settings.canDrawOverlays exists from M onward; below it, overlays count as allowed.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.M)){
            return Settings.canDrawOverlays(context);
        }

        return true;
    }

    static public void acceptUsageStats(Context context, boolean accept){
        KtConfiguracaoAppHelper configuracaoAppHelper = KtConfiguracaoAppHelper.Companion.getInstance(context);

        // The choice is saved even when permission is missing, so it persists until access is
        // granted.
        configuracaoAppHelper.setConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS", accept);

        if (checkUsageStatsPermission(context)) {
            if (accept) {
				SecurityAdmin.getInstance(context).startServiceLockScreen();
				SecurityAdmin.getInstance(context).startMonitoradorDados();
            } else {
				SecurityAdmin.getInstance(context).stopServiceLockScreen();
				SecurityAdmin.getInstance(context).stopMonitoradorDados();
            }
        }

        // Example: accept is true but usage access is not granted, so no service starts and the
        // ignore flag becomes true.
        configuracaoAppHelper.setConfigurationOptionUser("KEY_CONF_IGNORE_USAGE_STATS", !checkUsageStatsPermission(context));
    }

    static public void acceptDrawOverlays(Context context, boolean accept){
        KtConfiguracaoAppHelper configuracaoAppHelper = KtConfiguracaoAppHelper.Companion.getInstance(context);

        // This must be written before the check below, because on the special device that check
        // reads this key.
        configuracaoAppHelper.setConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY", accept);
        // The ignore flag is cleared here and recomputed at the end from the actual permission
        // state.
        configuracaoAppHelper.setConfigurationOptionUser("KEY_CONF_IGNORE_DRAW_OVERLAY", false);

        if (checkCanDrawOverlaysPermission(context)) {
            if (accept) {
                // Accepting blocks everything with overlays and starts the lock service; refusing
                // removes the overlays and stops it.
                SecurityViewerBar.getInstance(context).blockAll();
				SecurityAdmin.getInstance(context).startServiceLockScreen();
            } else {
                SecurityViewerBar.getInstance(context).removeAll();
				SecurityAdmin.getInstance(context).stopServiceLockScreen();
            }
        }

        configuracaoAppHelper.setConfigurationOptionUser("KEY_CONF_IGNORE_DRAW_OVERLAY", !checkCanDrawOverlaysPermission(context));
    }

    // Devices with this codename rely on the user's overlay setting instead of the system check.
    static public boolean deviceGambi(){
        return "a3core".equals(Build.DEVICE);
    }
}
