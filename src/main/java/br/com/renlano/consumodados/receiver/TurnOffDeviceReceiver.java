/*
 * On devices below Android M, each broadcast starts SalvarDadosForSmallerMarshmallowService with
 * TURN_OFF_DEVICE_EXTRA set to true. On M and later the broadcast is ignored. The service's
 * handler reads that extra into its turnOff flag.
 */
package br.com.renlano.consumodados.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import br.com.renlano.consumodados.service.SalvarDadosForSmallerMarshmallowService;

public class TurnOffDeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i("CONEXAO", "TurnOffDeviceReceiver called");
            Intent service = new Intent(context, SalvarDadosForSmallerMarshmallowService.class);
            service.putExtra(SalvarDadosForSmallerMarshmallowService.TURN_OFF_DEVICE_EXTRA, true);
            context.startService(service);
        }
    }
}
