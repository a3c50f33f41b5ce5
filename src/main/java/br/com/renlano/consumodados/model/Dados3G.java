/*
 * Reads a uid's sent and received bytes once, in the constructor. From API 23 it asks
 * NetworkStatsHelper for the package's mobile bytes, with index 0 sent and index 1 received. Below
 * API 23 it uses TrafficStats, whose per-uid totals cover all networks, not just mobile. The
 * no-argument form leaves both counters at zero.
 */
package br.com.renlano.consumodados.model;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

import br.com.renlano.consumodados.util.NetworkStatsHelper;

public class Dados3G
        extends DadosTransmitidos {

    public Dados3G() {

    }

    public Dados3G( Context context, int uid , String packageName ) {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(context, uid, packageName);
            long[] bytes = networkStatsHelper.getPackageBytesMobile();

            this.setEnv(bytes[0]);
            this.setRec(bytes[1]);

        } else {
            this.setEnv(TrafficStats.getUidTxBytes(uid));
            this.setRec(TrafficStats.getUidRxBytes(uid));
        }
    }
}
