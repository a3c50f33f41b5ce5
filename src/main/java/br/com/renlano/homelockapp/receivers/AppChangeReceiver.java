/*
 * Forwards package-change broadcasts to AppChangedService by copying the package name and the
 * broadcast action into "PACOTE" and "ACTION" extras.
 */
package br.com.renlano.homelockapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.renlano.homelockapp.services.AppChangedService;
import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;

public class AppChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts the data URI has the form package:<name>, so the scheme-specific
        // part is the bare package name.
        final String PACOTE = intent.getData().getSchemeSpecificPart();
        final String ACTION = intent.getAction();

        Intent service = new Intent(context, AppChangedService.class);
        service.putExtra("PACOTE", PACOTE);
        service.putExtra("ACTION", ACTION);
        // From O onward the service must be started as a foreground service;
        // AbstractService.onCreate then calls startForeground.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
