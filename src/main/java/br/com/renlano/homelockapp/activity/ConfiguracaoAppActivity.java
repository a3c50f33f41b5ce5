/*
 * Preference screen for the app settings: it fills in unset defaults from preferences_app, shows
 * ConfiguracaoAppFragment in the content root and keeps the soft keyboard hidden on each resume.
 */
package br.com.renlano.homelockapp.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.classes.ConfiguracaoAppFragment;

public class ConfiguracaoAppActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false means saved values are kept and only missing defaults are written.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_app, false);
        onCreatePreferenceFragment();
    }

    @SuppressWarnings("deprecation")
    private void onCreatePreferenceFragment() {
        getFragmentManager().beginTransaction().replace(android.R.id.content, new ConfiguracaoAppFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
