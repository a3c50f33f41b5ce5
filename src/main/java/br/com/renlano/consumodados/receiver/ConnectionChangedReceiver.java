package br.com.renlano.consumodados.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import br.com.renlano.consumodados.service.SalvarDadosForSmallerMarshmallowService;
import br.com.renlano.consumodados.util.ConectionInfoHelper;
import br.com.renlano.consumodados.util.ConnectionManagerClient;

/**
 * Records each change of connection type. Below Android 6 it then starts a save, so the counts so
 * far are booked to the network that was in use before the change.
 */
public class ConnectionChangedReceiver extends BroadcastReceiver {

    public static final String TAG = "CONEXAO";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionManagerClient client = ConnectionManagerClient.getInstance(context);
        NetworkInfo mobile = client.get3GState();
        NetworkInfo wifi = client.getWifiState();
        int novoEstado = ConectionInfoHelper.WITHOUT_CONNECTION;
        if (mobile != null && mobile.isConnected()) {
            novoEstado = ConectionInfoHelper.CONNECTION_3G;
        } else if (wifi != null && wifi.isConnected()) {
            novoEstado = ConectionInfoHelper.CONNECTION_WIFI;
        }

        ConectionInfoHelper conectionInfoHelper = ConectionInfoHelper.getInstance(context);
        if (novoEstado == conectionInfoHelper.getCurrentState()) {
            return;
        }

        Log.i(TAG, "CONEXAO ALTERADA PARA " + ConectionInfoHelper.DESC_CONNECTION[novoEstado]);
        conectionInfoHelper.changeState(novoEstado);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent service = new Intent(context, SalvarDadosForSmallerMarshmallowService.class);
            service.putExtra(SalvarDadosForSmallerMarshmallowService.CHANGE_VALUE_EXTRA, true);
            context.startService(service);
        }
    }
}
