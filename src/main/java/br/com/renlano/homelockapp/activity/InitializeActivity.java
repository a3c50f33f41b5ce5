/*
 * Start screen that makes sure application startup has run, then hands over to the permission
 * configuration screen. On resume, if the services are already started it goes on at once;
 * otherwise initApplication runs on a new thread and the navigation follows from that thread.
 * Every key press is swallowed, so the user cannot leave during startup.
 */
package br.com.renlano.homelockapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.activity.conf.ConfPermissionActivity;
import br.com.renlano.homelockapp.nucleo.StartApplication;
import br.com.renlano.homelockapp.utils.NavigationUtils;

public class InitializeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_app);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final StartApplication startApplication = (StartApplication) getApplication();
        if(startApplication.isPerformedStartServices()) {
            finishProcess();
        } else {
            // initApplication runs off the UI thread, and startPermission is then called from this
            // worker thread.
            new Thread(() -> {
                startApplication.initApplication();
                finishProcess();
            }).start();
        }
    }

    /**
     * Finalizando processo
     */
    private void finishProcess() {
        startPermission();
    }

    /**
     * Inicia activity de configuração das permissoes
     */
    private void startPermission() {
        new NavigationUtils.Builder<InitializeActivity>(this)
                .addFlag(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setDestino(ConfPermissionActivity.class)
                .perform();
        // Finishing keeps this screen out of the back stack.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, back included.
        return true;
    }

}
