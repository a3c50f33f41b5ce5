/*
 * Preference screen reached after authentication. It reads the access level extra, fills in
 * preference defaults and hosts ConfiguracaoFragment with the same level as an argument. On each
 * resume it disables preferences according to that level. Back leads to InitializeActivity rather
 * than the previous screen.
 */
package br.com.renlano.homelockapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.classes.ConfiguracaoFragment;
import br.com.renlano.homelockapp.component.KeyGenerator;
import br.com.renlano.homelockapp.utils.NavigationUtils;

public class ConfiguracaoActivity extends PreferenceActivity {

    private ConfiguracaoFragment mConfiguracaoFragment;
    /**
     * Stays 0 when the intent has no extras.
     */
    private int mNivelAcesso = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mNivelAcesso = extras.getInt("PARAM_NIVEL_ACESSO", 0);
        }

        // With readAgain false, defaults are written only on the first run and never overwrite
        // values already saved.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        onCreatePreferenceFragment();
    }

    @SuppressWarnings("deprecation")
    private void onCreatePreferenceFragment() {
        mConfiguracaoFragment = new ConfiguracaoFragment();
        final Bundle bundle = new Bundle();
        // The fragment receives the level under the same key the intent used.
        bundle.putInt("PARAM_NIVEL_ACESSO", mNivelAcesso);
        mConfiguracaoFragment.setArguments(bundle);
        // The fragment replaces the whole content root.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mConfiguracaoFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The basic level disables change password, app configuration and exit. The advanced level
        // disables app configuration and exit. Any other level leaves everything enabled.
        switch (mNivelAcesso) {
            case KeyGenerator.NIVEL_BASICO :
                mConfiguracaoFragment.disabledPrefAlterarSenha();
                mConfiguracaoFragment.disabledPrefConfiguracaoApp();
                mConfiguracaoFragment.disabledPrefSair();
                break;

            case KeyGenerator.NIVEL_AVANCADO :
                mConfiguracaoFragment.disabledPrefConfiguracaoApp();
                mConfiguracaoFragment.disabledPrefSair();
                break;
        }

        // The soft keyboard is kept hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Ao clicar em voltar, ir para a tela de inicializacao
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new NavigationUtils.Builder<ConfiguracaoActivity>(this)
                    .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlag(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .setDestino(InitializeActivity.class)
                    .perform();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
