/*
 * Handles package actions passed on by AppChangeReceiver. If a stored Aplicativo matches the
 * package, a removal marks it for exclusion and a replacement clears that mark. In either case the
 * lock-screen service is restarted through SecurityAdmin. When the replaced package is this app
 * itself, the whole app is restarted.
 */
package br.com.renlano.homelockapp.services;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.KtConfiguracaoAppHelper;

public class AppChangedService extends AbstractService {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service that the system restarts receives a null intent, which carries no
        // package to process.
        if (intent == null) {
            return START_STICKY;
        }

        String PACOTE = intent.getStringExtra("PACOTE");
        String ACTION = intent.getStringExtra("ACTION");

        Log.i("HOME_LOCK_APP", "AppChangedService > PACOTE: " + PACOTE);
        Log.i("HOME_LOCK_APP", "AppChangedService > ACTION: " + ACTION);

        Aplicativo aplicativo = Aplicativo.loadByPackage(PACOTE);

        if (aplicativo != null) {
            // Other actions leave the record unchanged but still reach the restart below.
            if(Intent.ACTION_PACKAGE_REMOVED.equals(ACTION)){
                aplicativo.setExcluir(true);
                aplicativo.save();
            }

            if(Intent.ACTION_PACKAGE_REPLACED.equals(ACTION)){
                aplicativo.setExcluir(false);
                aplicativo.save();
            }

            SecurityAdmin.getInstance(this).restartServiceLockScreen();
        }

        // This check sits outside the Aplicativo branch, so a self-update restarts the app even
        // when no record exists.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(ACTION) && getPackageName().equals(PACOTE)) {
            Log.i("HOME_LOCK_APP", "ATUALIZEI MEU APP E ENTERI AQUI, VOU DAR UM RESTART APP");

            KtConfiguracaoAppHelper.Companion.getInstance(this).doRestart();
        }

        return START_STICKY;
    }
}
