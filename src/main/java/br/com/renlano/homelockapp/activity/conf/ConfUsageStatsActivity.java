/*
 * Sets up usage-access permission as one step of the setup flow, then moves on to the password
 * step. Accepting either opens the system usage-access settings screen or records the choice and
 * starts data monitoring straight away. Skipping records an ignore flag instead. onResume moves on
 * by itself when access is already granted or a choice was stored, so coming back from settings or
 * reopening this step does not stop here again.
 */
package br.com.renlano.homelockapp.activity.conf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.utils.Utils;

public class ConfUsageStatsActivity extends AbstractConfigurationApp<ConfPasswordActivity> {

    @Override
    protected View getView() {
        return getLayoutInflater().inflate(R.layout.activity_conf_usage_stats, null);
    }

    @Override
    protected void skip() {
        // onResume checks this flag on later visits to move past this screen.
        mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_IGNORE_USAGE_STATS", true);
        goToNextActivity();
    }

    @Override
    protected void accept() {
        // The settings screen is opened only when isVersionMoreKitKat holds and access is not yet
        // granted; in every other case the choice is recorded at once.
        if (mManagerPermissions.isVersionMoreKitKat() && !mCanUsageStats) {
            requestUsageStatsPermission();
        } else {
            acceptUsageStats();
            goToNextActivity();
        }
    }

    @Override
    protected Class<ConfPasswordActivity> nextActivity() {
        return ConfPasswordActivity.class;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each branch moves on. The third needs both granted access and a stored acceptance.
        if (mManagerPermissions.isVersionMoreKitKat() && mCanUsageStats) {
            goToNextActivity();
        }
        else if(mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_IGNORE_USAGE_STATS")){
            goToNextActivity();
        }
        else if(mCanUsageStats && mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS")){
            goToNextActivity();
        }
    }

    private void requestUsageStatsPermission(){
        Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The result comes back in onActivityResult under this same request code.
        startActivityForResult(usageAccessIntent, REQUEST_PACKAGE_USAGE_STATS_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If access is still not granted, this screen stays open.
        if (requestCode == REQUEST_PACKAGE_USAGE_STATS_PERMISSION) {
            if (Utils.checkUsageStatsPermission(this)) {
                acceptUsageStats();
                goToNextActivity();
            }
        }
    }

    private void acceptUsageStats(){
        // Sets the flag that onResume later checks together with granted access, then starts
        // monitoring.
        mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS", true);
        application.initMonitoradorDados();
    }
}
