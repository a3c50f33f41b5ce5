/*
 * Wizard step that asks to become the default home app, followed by ConfDrawOverlaysActivity.
 * accept hands off to HomeUtils. Once onResume finds the app is the home app, it sets forceHomeApp
 * unless KEY_CONF_FORCE_IGNORE_HOME is recorded, then advances. skip records ignore and clears
 * forceHomeApp. onStart advances at once when ignore is already recorded.
 */
package br.com.renlano.homelockapp.activity.conf;

import android.view.View;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.utils.HomeUtils;

@SuppressWarnings("all")
public class ConfHomeActivity extends AbstractConfigurationApp<ConfDrawOverlaysActivity> {

    @Override
    protected View getView() {
        return getLayoutInflater().inflate(R.layout.activity_conf_home, null);
    }

    @Override
    protected void skip() {

        // Registrar que não quer ser a HomeApp
        mConfiguracaoAppHelper.setConfigurationOptionUser("KEY_CONF_IGNORE_HOME", true /*IGNORAR HOME -> TRUE*/);
        mConfiguracao.setForceHomeApp(false);

        goToNextActivity();
    }

    @Override
    protected void accept() {
        onClickResetLaucher();
    }

    @Override
    protected Class<ConfDrawOverlaysActivity> nextActivity() {
        return ConfDrawOverlaysActivity.class;
    }

    @Override
    protected void onStart() {

        super.onStart();

        if (mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_IGNORE_HOME")) {
            goToNextActivity();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // mIsHome was just recomputed by super.onResume, so a return from the home chooser is
        // detected here.
        if (mIsHome) {

            // KEY_CONF_FORCE_IGNORE_HOME still lets the step advance, but without forcing the home
            // app.
            if (!mConfiguracaoAppHelper.isConfigurationOptionUser("KEY_CONF_FORCE_IGNORE_HOME")) {
                mConfiguracao.setForceHomeApp(true);
            }

            goToNextActivity();
        }
    }

    private void onClickResetLaucher() {
        HomeUtils.getInstance(this).onClickResetLaucher();
    }
}
