/*
 * Reacts to a broadcast by checking the power manager's idle (Doze) state. While the device is
 * idle it only logs and returns. Once the device is no longer idle, it asks the shared
 * StartConnectionMonitor instance to run executaServicoForMarshmallow.
 */
package br.com.renlano.consumodados.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import br.com.renlano.consumodados.nucleo.StartConnectionMonitor;

public class DozeModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(ConnectionChangedReceiver.TAG, "Executando DozeModeReceiver");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(powerManager.isDeviceIdleMode()) {
            Log.i(ConnectionChangedReceiver.TAG, "O dispositivo entrou em modo soneca");
            return;
        }

        Log.i(ConnectionChangedReceiver.TAG, "O dispositivo saiu do modo soneca");

        StartConnectionMonitor.getInstance(context).executaServicoForMarshmallow();
    }
}
