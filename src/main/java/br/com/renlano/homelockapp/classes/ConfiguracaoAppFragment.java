/*
 * Preference screen for four options: acting as home app, forcing home, drawing overlays and
 * usage-stats access. Each onStart stops the IamHome service, writes the live state into the
 * default SharedPreferences under the four keys, then clears and re-inflates the XML so the
 * checkboxes show those values, and attaches change listeners again. Listeners save the choice
 * through KtConfiguracaoAppHelper, Configuracao or Utils and, when a permission is missing, open a
 * system settings screen. onActivityResult then enables overlays or usage stats only if the
 * permission check passes.
 */
package br.com.renlano.homelockapp.classes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;
import br.com.renlano.homelockapp.utils.KtConfiguracaoAppHelper;
import br.com.renlano.homelockapp.utils.Utils;

public class ConfiguracaoAppFragment extends PreferenceFragment {

    /**
     * Request codes that tell the two system settings screens apart in onActivityResult.
     */
    protected static final int REQUEST_MANAGE_OVERLAY_PERMISSION = 666;
    protected static final int REQUEST_PACKAGE_USAGE_STATS_PERMISSION = 6666;
    private KtConfiguracaoAppHelper mConfiguracaoAppHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguracaoAppHelper = KtConfiguracaoAppHelper.Companion.getInstance(getActivity());
        addPreferencesFromResource(R.xml.preferences_app);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The IamHome service is stopped each time this screen starts; nothing in this class
        // starts it again.
        SecurityAdmin.getInstance(getActivity()).stopServiceIamHome();

        updateValueHomeApp();
        updateValueForceHomeApp();
        updateValueDrawOverlay();
        updateValueUsageStats();

        // Removing and re-adding the XML makes the checkboxes reread the values just written; the
        // Preference objects from onCreate are discarded, which is why every listener is attached
        // after this step.
        if (getPreferenceScreen() != null)
            getPreferenceScreen().removeAll();

        addPreferencesFromResource(R.xml.preferences_app);

        confPrefHomeApp();
        confPrefForceHomeApp();
        confPrefDrawOverlay();
        confPrefUsageStats();
    }

    private void confPrefHomeApp(){
        Preference keyHomeApp = getPreferenceScreen().findPreference("key_home_app");
        // The two saved flags KEY_CONF_USE_HOME and KEY_CONF_IGNORE_HOME are always opposites;
        // turning the option off also clears the preferred activities set for this package.
        // Returning true keeps the new checkbox value.
        keyHomeApp.setOnPreferenceChangeListener((preference, o) -> {
            boolean usarComoHomeApp = (Boolean) o;

            mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_USE_HOME", usarComoHomeApp);
            mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_IGNORE_HOME", !usarComoHomeApp);

            if (!usarComoHomeApp) {
                getActivity().getPackageManager()
                        .clearPackagePreferredActivities(getActivity().getPackageName());
            }

            Log.i("TESTE_JM", "Sou Home: " + !Utils.isHomeApp(getActivity()));
            return true;
        });
    }

    private void confPrefForceHomeApp() {
        Preference prefForceHome = getPreferenceScreen().findPreference("key_force_home_app");
        prefForceHome.setOnPreferenceChangeListener((preference, o) -> {
            boolean useForceApp = (boolean) o;
            // Turning force-home off also stops the IamHome service and sets
            // KEY_CONF_FORCE_IGNORE_HOME true; turning it on only saves the flag, and nothing here
            // sets that key back to false.
            Configuracao.loadConfiguracao().setForceHomeApp(useForceApp);
            if (!useForceApp) {
                SecurityAdmin.getInstance(getActivity()).stopServiceIamHome();
                mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_FORCE_IGNORE_HOME", true);
            }
            return true;
        });
    }

    private void confPrefDrawOverlay() {
        Preference prefDrawOverlay = getPreferenceScreen().findPreference("key_draw_overlay");
        prefDrawOverlay.setOnPreferenceChangeListener((preference, o) -> {
            boolean acceptDrawOverlay = (boolean) o;
            // On devices Utils.deviceGambi matches, the choice is saved directly; on M and later
            // without the permission, the lock-screen service stops and the overlay permission
            // page for this package opens. The save below runs in every case, so deviceGambi
            // devices save twice.
            if (Utils.deviceGambi()) {
                Utils.acceptDrawOverlays(getActivity(), acceptDrawOverlay);
            } else if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.M)) {
                if (!Utils.checkCanDrawOverlaysPermission(getActivity())) {
                    SecurityAdmin.getInstance(getActivity()).stopServiceLockScreen();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_MANAGE_OVERLAY_PERMISSION);
                }
            }
            Utils.acceptDrawOverlays(getActivity(), acceptDrawOverlay);
            return true;
        });
    }

    private void confPrefUsageStats() {
        Preference prefUsageStats = getPreferenceScreen().findPreference("key_usage_stats");
        prefUsageStats.setOnPreferenceChangeListener((preference, o) -> {
            boolean acceptUsageStats = (boolean) o;
            // The usage-access screen opens only above KitKat and only when the permission check
            // fails; the choice is saved whether or not the user then grants it.
            if (KtCompatibilityVersion.INSTANCE.isBigger(Build.VERSION_CODES.KITKAT)) {
                if (!Utils.checkUsageStatsPermission(getActivity()))
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUEST_PACKAGE_USAGE_STATS_PERMISSION);
            }
            Utils.acceptUsageStats(getActivity(), acceptUsageStats);
            return true;
        });
    }

    private void updateValueHomeApp(){
        boolean isHomeApp = Utils.isHomeApp(getActivity());
        updateValueKey("key_home_app", isHomeApp);
    }

    private void updateValueForceHomeApp(){
        boolean isForceHomeApp = Configuracao.loadConfiguracao().isForceHomeApp();
        updateValueKey("key_force_home_app", isForceHomeApp);
    }

    private void updateValueDrawOverlay(){
        // Shown as checked only when the permission is granted and the user option is saved; a
        // granted permission with the option never turned on shows unchecked.
        final boolean checkedDrawOverlay = Utils.checkCanDrawOverlaysPermission(getActivity()) && mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY");
        updateValueKey("key_draw_overlay", checkedDrawOverlay);
    }

    private void updateValueUsageStats(){
        final boolean checkedUsageStats = Utils.checkUsageStatsPermission(getActivity()) && mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS");
        updateValueKey("key_usage_stats", checkedUsageStats);
    }

    private void updateValueKey(String key, boolean valor){
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, valor);
        // commit writes synchronously, so the values are stored before onStart re-inflates the
        // preferences that read them.
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent rData) {
        if (requestCode == REQUEST_PACKAGE_USAGE_STATS_PERMISSION) {
            if(Utils.checkUsageStatsPermission(getActivity())) {
                Utils.acceptUsageStats(getActivity(), true);
            }
        }
        if (requestCode == REQUEST_MANAGE_OVERLAY_PERMISSION) {
            if(Utils.checkCanDrawOverlaysPermission(getActivity()))
                Utils.acceptDrawOverlays(getActivity(), true);
        }
    }

}
