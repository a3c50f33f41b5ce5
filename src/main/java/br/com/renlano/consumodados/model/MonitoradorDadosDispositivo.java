/*
 * Builds a per-app traffic snapshot for the connection type active right now. The constructor
 * calls resolveData at once, and each later call clears the list and fills it again. If no
 * connection is found even after tryConnect, the list stays empty. getAplicativos returns the same
 * list object that resolveData clears and refills.
 */
package br.com.renlano.consumodados.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.renlano.consumodados.receiver.ConnectionChangedReceiver;
import br.com.renlano.consumodados.util.ConectionInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class MonitoradorDadosDispositivo {

    private ArrayList<ConsumoDados> aplicativos;
    private Context context = null;
    private int currentStatus = ConectionInfoHelper.WITHOUT_CONNECTION;

    public MonitoradorDadosDispositivo( Context context ) {
        this.context = context;
        this.aplicativos = new ArrayList<>();
        this.resolveData();
    }

    public synchronized ArrayList<ConsumoDados> getAplicativos() {
        return aplicativos;
    }

    public synchronized void resolveData() {

        Log.i(ConnectionChangedReceiver.TAG, "Iniciando monitoramento de dados");

        this.aplicativos.clear();
        boolean android3G = false;

        this.currentStatus = ConectionInfoHelper.getInstance(context).getCurrentState();

        // DESC_CONNECTION is indexed by the state value, so every state ConectionInfoHelper
        // returns must be a valid index.
        Log.i(ConnectionChangedReceiver.TAG, "Status da minha internet: " + ConectionInfoHelper.DESC_CONNECTION[ currentStatus ]);

        if ( currentStatus == ConectionInfoHelper.WITHOUT_CONNECTION ) {
            currentStatus = ConectionInfoHelper.getInstance(context).tryConnect();
        }

        if ( currentStatus == ConectionInfoHelper.WITHOUT_CONNECTION ) {
            Log.i(ConnectionChangedReceiver.TAG, "Sem acesso à internet");
            return;
        }

        // Any connected state other than CONNECTION_3G is treated as Wi-Fi.
        if ( currentStatus == ConectionInfoHelper.CONNECTION_3G ) {
            android3G = true;
        }
        else {
            android3G = false;
        }

        PackageManager pm = context.getPackageManager();
        // Flag 0 requests the basic ApplicationInfo list with no extra data.
        List<ApplicationInfo> installedPackages = pm.getInstalledApplications(0);

        for ( ApplicationInfo info : installedPackages ) {

            ConsumoDados scn = new ConsumoDados();
            scn.setUid(info.uid);
            scn.setPacote(info.packageName);

            // contains uses ConsumoDados.equals, which compares uid only. When several packages
            // share a uid, only the first one listed is kept.
            if ( this.aplicativos.contains(scn) ) {
                continue;
            }

            // Only the active network's counter is filled; the other is set to null.
            if ( android3G ) {
                scn.setRecord3G(new Dados3G(context, info.uid, info.packageName));
                scn.setRecordWifi(null);
            }
            else {
                scn.setRecordWifi(new DadosWiFi(context, info.uid, info.packageName));
                scn.setRecord3G(null);
            }


            this.aplicativos.add(scn);
        }

    }

    public int getCurrentStatus() {
        return currentStatus;
    }
}
