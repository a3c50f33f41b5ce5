package br.com.renlano.consumodados.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import br.com.renlano.consumodados.nucleo.StartConnectionMonitor;

public class SalvarDadosForMarshmallowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(ConnectionChangedReceiver.TAG, "Iniciando broadcast SalvarDadosForMarshmallowReceiver");
        final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, dimmed, when the lock is acquired, so the
        // monitor runs on a sleeping device. The lock ends by itself after ten minutes, time
        // enough for the save and the sending.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenLock tag from AlarmListener");
        wl.acquire(10L * 60L * 1000L);


        StartConnectionMonitor.getInstance(context).executaServicoForMarshmallow();
    }
}
