/*
 * Wi-Fi counterpart of Dados3G, with the same constructor logic. From API 23 it uses
 * NetworkStatsHelper's Wi-Fi bytes for the package, with index 0 sent and index 1 received. Below
 * API 23 it uses the uid's TrafficStats totals, which include every network. The no-argument form
 * leaves both counters at zero.
 */
package br.com.renlano.consumodados.model;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

import br.com.renlano.consumodados.util.NetworkStatsHelper;

public class DadosWiFi
        extends DadosTransmitidos {

    public DadosWiFi() {

    }

    public DadosWiFi( Context context, int uid, String packageName ) {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(context, uid, packageName);
            long[] bytes = networkStatsHelper.getPackageBytesWifi();

            this.setEnv(bytes[0]);
            this.setRec(bytes[1]);
        }
        else {
            this.setEnv(TrafficStats.getUidTxBytes(uid));
            this.setRec(TrafficStats.getUidRxBytes(uid));
        }

    }
}
