package br.com.renlano.consumodados.service;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import br.com.renlano.consumodados.dao.ConsumoDadosDAO;
import br.com.renlano.consumodados.model.ConsumoDados;
import br.com.renlano.consumodados.model.Dados3G;
import br.com.renlano.consumodados.model.DadosWiFi;
import br.com.renlano.consumodados.receiver.ConnectionChangedReceiver;
import br.com.renlano.consumodados.util.DataManager;
import br.com.renlano.consumodados.util.Utils;
import br.com.renlano.homelockapp.utils.NotificationUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Daily save for Android 6 and up: once a day it stores yesterday's mobile and Wi-Fi bytes of
 * every installed app (one per uid), as NetworkStatsManager reports them, then turns the finished
 * days into pending commands and sends them.
 */
public class SalvarDadosForMarshmallowService extends ProcessarDados {

    private static final int NOTIFICATION_ID = 36547833;

    public SalvarDadosForMarshmallowService() {
        super("SalvarDadosForMarshmallowService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from Android O on, so it must go to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, new NotificationUtils(this).createNotification().build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(ConnectionChangedReceiver.TAG, "SalvarDadosForMarshmallowService - onHandleIntent");
        agendaProximaAcao();

        dataStrToday = DataManager.getCurrentDate();
        Date ontem = Utils.getDayYesterday(this).getTime();
        dataStr = mFormate.format(ontem);

        if (dataStrToday.equals(mFormate.format(new Date(DataManager.getLastExecutationMarsmallowDate(this))))) {
            Log.i(ConnectionChangedReceiver.TAG, "CONSUMO DE " + dataStr + " JA SALVO");
        } else {
            ConsumoDadosDAO consumoDadosDAO = new ConsumoDadosDAO(this);
            Set<Integer> uids = new HashSet<>();
            for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
                if (!uids.add(info.uid)) {
                    continue;
                }

                ConsumoDados consumoDados = new ConsumoDados();
                consumoDados.setUid(info.uid);
                consumoDados.setPacote(info.packageName);
                consumoDados.setData(ontem);
                consumoDados.setRecord3G(new Dados3G(this, info.uid, info.packageName));
                consumoDados.setRecordWifi(new DadosWiFi(this, info.uid, info.packageName));
                consumoDadosDAO.save(consumoDados, false, dataStr);
            }
            DataManager.setLastExecutationMarsmallowDate(this, System.currentTimeMillis());
        }

        persistPastCommands();
        sendComandosPendentes();
    }
}
