/*
 * Wizard step for the draw-over-other-apps permission, followed by ConfUsageStatsActivity. onStart
 * advances at once in four cases, checked in this order: Utils.deviceGambi with no choice recorded
 * (use is recorded and blockAll is called); isVersionMoreM with the permission held; ignore
 * recorded; permission held with use recorded. accept sends isVersionMoreM devices to the system
 * settings screen and handles the outcome in onActivityResult. On other devices it records use and
 * advances. skip records ignore.
 */
package br.com.renlano.homelockapp.activity.conf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.classes.SecurityViewerBar;
import br.com.renlano.homelockapp.utils.Utils;

@SuppressWarnings("all")
public class ConfDrawOverlaysActivity extends AbstractConfigurationApp<ConfUsageStatsActivity> {

    @Override
    protected View getView() {
        return getLayoutInflater().inflate(R.layout.activity_conf_draw_overlays, null);
    }

    @Override
    protected void skip() {

        // Registrar que não quer usar o DrawOverlayPermission
        mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_IGNORE_DRAW_OVERLAY", true /*IGNORAR DRAW OVERLAYS -> TRUE*/);

        goToNextActivity();
    }

    @Override
    protected void accept() {

        // Only when isVersionMoreM is true is the system screen used; otherwise use is recorded
        // without asking for anything.
        if (mManagerPermissions.isVersionMoreM()) {
            requestDrawOverlayPermission();
        } else {

            mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY", true);

            goToNextActivity();
        }
    }

    @Override
    protected Class<ConfUsageStatsActivity> nextActivity() {
        return ConfUsageStatsActivity.class;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Checked first, so on devices where Utils.deviceGambi is true the use flag is recorded
        // without the permission being checked.
        if (Utils.deviceGambi()
            && !mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY")
            && !mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_IGNORE_DRAW_OVERLAY")) {

            mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY", true /*USAR DRAW OVERLAYS -> TRUE*/);
            SecurityViewerBar.getInstance(this).blockAll();

            goToNextActivity();
            return;
        }

        // Versão é superior a M e já possui a permissão?
        if (mManagerPermissions.isVersionMoreM() && mCanDrawOverlays) {
            goToNextActivity();
            return;
        }

        // A recorded skip always advances, whatever the permission state.
        if (mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_IGNORE_DRAW_OVERLAY")) {
            goToNextActivity();
            return;
        }

        // Já possui a permissão e já aceitou UTILIZAR a aplicação
        if (mCanDrawOverlays && mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY")) {
            goToNextActivity();
        }
    }

    public void requestDrawOverlayPermission() {

        // If the permission is already held, no settings screen opens and the method does nothing
        // else.
        if (!Settings.canDrawOverlays(this)) {
            SecurityAdmin.getInstance(this).stopServiceLockScreen();

            startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_MANAGE_OVERLAY_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is ignored and the permission is checked directly. If it is still missing,
        // the user stays on this step and can retry or skip.
        if ((requestCode == REQUEST_MANAGE_OVERLAY_PERMISSION) && Utils.checkCanDrawOverlaysPermission(this)) {

            // Registrar que quer usar o DrawOverlayPermission
            mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY", true);
            SecurityViewerBar.getInstance(this).blockAll();

            goToNextActivity();
        }
    }
}
