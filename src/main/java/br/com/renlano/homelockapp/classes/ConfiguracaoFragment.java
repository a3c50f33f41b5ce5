/*
 * Main settings menu. onCreate marks the user as logged in, reads an access level from the
 * arguments and wires four entries: system settings, which stops the lock-screen service first;
 * password change, which forwards the access level; exit; and an about entry showing the version.
 * onStart closes the host activity when the logged-in flag is false. The disabled methods let the
 * host grey out entries and need onCreate to have run, since they use the fields it fills. Exit
 * runs AsyncTaskExit, which undoes the home and overlay setup in the background and then opens the
 * home screen.
 */
package br.com.renlano.homelockapp.classes;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.activity.conf.ConfInitializeActivity;
import br.com.renlano.homelockapp.activity.conf.ConfPasswordActivity;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.nucleo.StartApplication;
import br.com.renlano.homelockapp.utils.KtConfiguracaoAppHelper;
import br.com.renlano.homelockapp.utils.KtUserHelper;
import br.com.renlano.homelockapp.utils.NavigationUtils;
import br.com.renlano.homelockapp.utils.Utils;

public class ConfiguracaoFragment extends PreferenceFragment {

    private Preference mPrefConfiguracaoApp = null;
    private Preference mPrefConfiguracao = null;
    private Preference mPrefAlterarSenha = null;
    private Preference mPrefSair = null;
    /**
     * Read from PARAM_NIVEL_ACESSO; stays 0 when there are no arguments or the key is absent, and
     * is only passed on to the password screen.
     */
    private int mNivelAcesso = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, so the check in onStart fails only if something clears it later,
        // such as the exit task.
        KtUserHelper.Companion.getInstance(getActivity()).setUserLogged(true);
        addPreferencesFromResource(R.xml.preferences);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mNivelAcesso = bundle.getInt("PARAM_NIVEL_ACESSO", 0);
        }

        mPrefConfiguracaoApp = getPreferenceScreen().findPreference("key_pref_configuracao_app");

        mPrefConfiguracao = getPreferenceScreen().findPreference("key_pref_configuracao");
        mPrefConfiguracao.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SecurityAdmin.getInstance(getActivity()).stopServiceLockScreen();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                return true;
            }
        });

        mPrefAlterarSenha = getPreferenceScreen().findPreference("key_alterar_senha");
        mPrefAlterarSenha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The password screen gets ALTERAR_SENHA true and the same access level this
                // fragment received.
                new NavigationUtils.Builder<>(getActivity())
                        .addBooleanExtra("ALTERAR_SENHA", true)
                        .addExtraInt("PARAM_NIVEL_ACESSO", mNivelAcesso)
                        .setDestino(ConfPasswordActivity.class)
                        .perform();
                return true;
            }
        });

        mPrefSair = getPreferenceScreen().findPreference("key_pref_sair");
        mPrefSair.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each click starts a new task; its dialog cannot be cancelled, so it stays up
                // until onPostExecute dismisses it.
                new AsyncTaskExit(getActivity()).execute();
                return true;
            }
        });

        Preference prefSobre = getPreferenceScreen().findPreference("key_pref_about");
        prefSobre.setSummary("Versão: " + StartApplication.getInstance().getVersion());
    }

    @Override
    public void onStart(){
        super.onStart();
        if (!KtUserHelper.Companion.getInstance(getActivity()).isUserLogged()){
            getActivity().finish();
        }
    }

    /**
     * These dereference fields set in onCreate, so calling one before onCreate throws a
     * NullPointerException.
     */
    public void disabledPrefConfiguracaoApp(){
        mPrefConfiguracaoApp.setEnabled(false);
    }

    public void disabledPrefConfiguracao(){
        mPrefConfiguracao.setEnabled(false);
    }

    public void disabledPrefSair(){
        mPrefSair.setEnabled(false);
    }

    public void disabledPrefAlterarSenha(){
        mPrefAlterarSenha.setEnabled(false);
    }

    private class AsyncTaskExit extends AsyncTask<Void, Void, Void> {
        private Dialog dialog;
        private Context context;

        /**
         * The dialog is built here on the calling thread, because doInBackground runs off the UI
         * thread; back presses and outside touches cannot close it.
         */
        public AsyncTaskExit(Context activity) {
            context = activity;
            LayoutInflater factory = LayoutInflater.from(context);
            final View inflatedLayout = factory.inflate(R.layout.progress_bar, null);
            dialog = new Dialog(context, R.style.Theme_AppCompat_DialogWhenLarge);
            dialog.setContentView(inflatedLayout);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Turns off usage stats and overlays, stops IamHome, clears force-home, marks the user
            // logged out, sets KEY_CONF_IGNORE_HOME, disables the ConfInitializeActivity
            // component, clears this package's preferred activities and resets the
            // started-services flag.
            Utils.acceptUsageStats(getActivity(), false);
            Utils.acceptDrawOverlays(getActivity(), false);
            SecurityAdmin.getInstance(getActivity()).stopServiceIamHome();
            Configuracao.loadConfiguracao().setForceHomeApp(false);
            KtUserHelper.Companion.getInstance(getActivity()).setUserLogged(false);
            KtConfiguracaoAppHelper.Companion.getInstance(getActivity()).setConfigurationOptionUser("KEY_CONF_IGNORE_HOME", true);

            PackageManager packageManager = getActivity().getPackageManager();
            packageManager.setComponentEnabledSetting(new ComponentName(getActivity(), ConfInitializeActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            packageManager.clearPackagePreferredActivities(getActivity().getApplication().getPackageName());

            StartApplication.getInstance().setPerformedStartServices(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog.dismiss();

            // A home intent with NEW_TASK brings up a launcher, then finishAffinity closes this
            // app's activities in the task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addCategory(Intent.CATEGORY_DEFAULT);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            getActivity().finishAffinity();
        }
    }
}
