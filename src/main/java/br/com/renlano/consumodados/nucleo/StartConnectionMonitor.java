/*
 * Singleton that schedules the periodic job that saves traffic data, and keeps its connection
 * settings. start tries to connect and schedules the first run about ten seconds ahead. On API 23+
 * it also registers connectivity and device-idle receivers. It returns false if any step throws.
 * On API 23+ each alarm fires once and sends a broadcast to SalvarDadosForMarshmallowReceiver, so
 * every further run needs another startRepeat call. URL, port, interval and application id are
 * stored in a private SharedPreferences file and read again on every get.
 */
package br.com.renlano.consumodados.nucleo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import br.com.renlano.consumodados.dao.ConsumoDadosDAO;
import br.com.renlano.consumodados.receiver.ConnectionChangedReceiver;
import br.com.renlano.consumodados.receiver.DozeModeReceiver;
import br.com.renlano.consumodados.receiver.SalvarDadosForMarshmallowReceiver;
import br.com.renlano.consumodados.service.SalvarDadosForMarshmallowService;
import br.com.renlano.consumodados.service.SalvarDadosForSmallerMarshmallowService;
import br.com.renlano.consumodados.util.ConectionInfoHelper;
import br.com.renlano.consumodados.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StartConnectionMonitor {

    /**
     * 1000 × 60 × 30 = 1,800,000 ms. This is the default interval between runs.
     */
    private static final long MEIA_HORA = 1000L * 60L * 30L; //30min

    private static final String URL_DEFAULT = "servidor.example";
    private static final int PORTA_DEFAULT = 9999;

    private static final String PREFERENCE_KEY = "br.com.renlano.consumodados.nucleo.StartConnectionMonitor";
    private static final String URL_PORT_KEY = "connection.PORT";
    private static final String APLICATION_ID_KEY = "connection.APLICATION.ID";
    private static final String URL_SEND_KEY = "connection.URL";
    private static final String INTERVAL_KEY = "connection.INTERVAL";

    /**
     * Holds the PendingIntent of the alarm last scheduled. stop cancels through it.
     */
    private PendingIntent pendingSaveTraffic;
    private AlarmManager mAlarmManager;
    private Context mContext;
    private static StartConnectionMonitor mInstance;
    private SharedPreferences mPreferences;

    private BroadcastReceiver mNetworkReceiver;
    private BroadcastReceiver mDozeModeReceiver;
    /**
     * Both the broadcast and the service alarm use this request code with FLAG_UPDATE_CURRENT.
     * Each call therefore gets back the same PendingIntent for the same target, and AlarmManager
     * replaces the earlier alarm instead of adding a second one.
     */
    private static final int REQUEST_REPETING = 1;
    private static final int REQUEST_SENDING = 2;
    /**
     * Set by stop and cleared by start; while it is true, startRepeat schedules nothing.
     */
    private boolean stopService = false;

    /**
     * The context must be set first because every setter reads preferences through it. The first
     * construction stores the default application id (99), URL, port and interval; later ones, as
     * after a restart of the process, keep what is stored.
     */
    public StartConnectionMonitor( Context context ) {

        this.setContext(context);
        // Only the application id key is checked. If that key is missing, all four settings are
        // written again.
        boolean primeiraVez = !context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).contains(APLICATION_ID_KEY);
        if ( primeiraVez ) {
            this.setApplicationID(99);
            this.setUrl(URL_DEFAULT);
            this.setPorta(PORTA_DEFAULT);
            this.setInterval(MEIA_HORA);
        }

        // The receivers are created once per instance, so unregister removes the same objects that
        // were registered.
        mAlarmManager = (AlarmManager) this.getContext().getSystemService(Context.ALARM_SERVICE);
        mNetworkReceiver = new ConnectionChangedReceiver();
        mDozeModeReceiver = new DozeModeReceiver();

    }

    /**
     * Not synchronized. Keeps the first instance but replaces its context with each caller's
     * context. The receivers are registered on the application context, so stop finds them
     * whichever context was given last.
     */
    public static StartConnectionMonitor getInstance( Context context ) {
        if ( mInstance == null ) {
            mInstance = new StartConnectionMonitor(context);
        }
        mInstance.setContext(context);
        return mInstance;
    }

    public boolean start() {

        Log.i("CONEXAO", "Iniciando SaveTraffic");
        Log.d("CONEXAO", "VERSAO SISTEMA: " + Build.VERSION.SDK_INT);

        boolean inicializouComSucesso = false;

        try {
            this.stopService = false;
            // Connecting comes first so the first run, ten seconds later, finds a connection when
            // tryConnect succeeds.
            this.startConnection();
            this.startRepeat(false);
            this.registerNetworkBroadcastForNougat();
            this.registerDozeModeBroadcastForNougat();

            ConsumoDadosDAO dao = new ConsumoDadosDAO(this.getContext());
            dao.getAllAnteriores();

            inicializouComSucesso = true;
        } catch ( Exception e ) {

        }

        // If a step throws, the steps before it are not undone. For example, the alarm may already
        // be set when registering a receiver fails.
        return inicializouComSucesso;
    }

    /**
     * Makes later startRepeat calls return without scheduling, and cancels the alarm already set.
     */
    public void stop() {
        this.stopService = true;
        if ( this.pendingSaveTraffic != null ) {
            mAlarmManager.cancel(this.pendingSaveTraffic);
        }
        this.unregisterNetworkChanges();
        this.unregisterDozeModeChanges();
    }

    private void registerNetworkBroadcastForNougat() {
        // Below API 23 nothing is registered; the unregister methods then meet
        // IllegalArgumentException, which they catch.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            mContext.getApplicationContext().registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterNetworkChanges() {
        try {
            // Unregistering a receiver that is not registered, as below API 23 or on a second
            // stop, throws IllegalArgumentException; it is printed and ignored.
            mContext.getApplicationContext().unregisterReceiver(mNetworkReceiver);
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace();
        }
    }

    private void registerDozeModeBroadcastForNougat() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            mContext.getApplicationContext().registerReceiver(mDozeModeReceiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        }
    }

    protected void unregisterDozeModeChanges() {
        try {
            mContext.getApplicationContext().unregisterReceiver(mDozeModeReceiver);
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace();
        }
    }

    private void startConnection() {

        //sem conexao: tenta conectar
        if ( ConectionInfoHelper.getInstance(mContext).getCurrentState() == ConectionInfoHelper.WITHOUT_CONNECTION ) {
            // The state tryConnect returns is not checked; start goes on to schedule either way.
            ConectionInfoHelper.getInstance(mContext).tryConnect();
        }
    }

    /**
     * amanha selects the delay. On API 23+, false gives now + 10,000 ms and true gives
     * Utils.getDayTomorrow's time. On API 19–22, true gives now + getInterval(), by default
     * 1,800,000 ms, and false gives now + 10,000 ms. Below API 19 amanha is ignored.
     */
    public void startRepeat( boolean amanha ) {

        if ( this.stopService ) {
            Log.i("CONEXAO", "Servico parado");
            return;
        }

        // When an alarm intent is already held, the else branch drops it and recurses once. Every
        // call therefore rebuilds the intent and sets the alarm again, replacing the earlier
        // alarm.
        if ( this.pendingSaveTraffic == null ) {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            long proximaExecucao = 0;

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

                Log.i("CONEXAO", "Agendando execução do serviço para dispositivos com versão >= 23");

                Intent intent = new Intent(mContext, SalvarDadosForMarshmallowReceiver.class);
                this.pendingSaveTraffic = PendingIntent.getBroadcast(mContext, REQUEST_REPETING, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                proximaExecucao = Utils.getDayTomorrow(getContext()).getTimeInMillis();

                if ( !amanha ) {
                    proximaExecucao = Calendar.getInstance().getTimeInMillis() + 10L * 1000L;
                }

                // setExactAndAllowWhileIdle fires even in Doze but only once, so it does not
                // repeat by itself.
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, proximaExecucao, pendingSaveTraffic);

            }
            else {

                Log.i("CONEXAO", "Agendando execução do serviço para dispositivos com versão < 23");

                Intent intent = new Intent(this.getContext(), SalvarDadosForSmallerMarshmallowService.class);
                this.pendingSaveTraffic = PendingIntent.getService(this.getContext(), REQUEST_REPETING, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                    proximaExecucao = Calendar.getInstance().getTimeInMillis() + ( amanha ? this.getInterval() : ( 1000L * 10L ) );
                    mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, proximaExecucao, pendingSaveTraffic);
                }
                else {
                    proximaExecucao = 0; //data do alarme irrelevante para a função abaixo, pega o interval como base;
                    // A start time of 0 is in the past, so AlarmManager fires the first run
                    // immediately and then repeats every getInterval() milliseconds.
                    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, proximaExecucao, this.getInterval(), pendingSaveTraffic);
                }
            }

            // On the setRepeating path proximaExecucao is 0, so this logs the epoch start date
            // rather than a real run time.
            Log.i("CONEXAO", "Serviço agendado para " + simpleDateFormat.format(new Date(proximaExecucao)));

        }
        else {
            this.pendingSaveTraffic = null;
            this.startRepeat(amanha);
        }
    }

    /**
     * Returns the time 15 minutes from now with seconds and milliseconds zeroed; for example,
     * 10:07:42.500 gives 10:22:00.000.
     */
    private long teste() {
        Calendar in = Calendar.getInstance();
        in.add(Calendar.MINUTE, 15);
        in.set(Calendar.SECOND, 0);
        in.set(Calendar.MILLISECOND, 0);
        return in.getTimeInMillis();
    }

    public void executaServicoForMarshmallow() {
        Intent intent = new Intent(this.getContext(), SalvarDadosForMarshmallowService.class);

        // From API 26 a service started with startForegroundService must call startForeground
        // within a few seconds, or the system stops it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            Log.i("CONEXAO", "CHAMANDO startForegroundService");
            this.getContext().startForegroundService(intent);
        }
        else {
            this.getContext().startService(intent);
        }
    }

    /**
     * Each setter opens the preferences through the current context and commits synchronously
     * before returning this, so calls can be chained.
     */
    public StartConnectionMonitor setUrl( String url ) {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        mPreferences.edit().putString(URL_SEND_KEY, url).commit();

        return this;
    }

    public StartConnectionMonitor setPorta( Integer porta ) {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        mPreferences.edit().putInt(URL_PORT_KEY, porta).commit();

        return this;
    }

    public StartConnectionMonitor setInterval( Long millis ) {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        mPreferences.edit().putLong(INTERVAL_KEY, millis).commit();

        return this;
    }

    public StartConnectionMonitor setApplicationID( Integer id ) {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        mPreferences.edit().putInt(APLICATION_ID_KEY, id).commit();

        return this;
    }

    /**
     * If no interval is stored, it falls back to MEIA_HORA, 1,800,000 ms.
     */
    public Long getInterval() {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        return mPreferences.getLong(INTERVAL_KEY, MEIA_HORA);
    }

    public String getUrl() {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        return mPreferences.getString(URL_SEND_KEY, URL_DEFAULT);
    }

    public Integer getPorta() {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        return mPreferences.getInt(URL_PORT_KEY, PORTA_DEFAULT);
    }

    public Integer getIdAplication() {
        mPreferences = this.getContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        // This default of 2 applies only when no id is stored. The first construction stores 99.
        return mPreferences.getInt(APLICATION_ID_KEY, 2);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * getInstance calls this on every access. Later calls to the preference methods and
     * startRepeat use whichever context was passed last.
     */
    public void setContext( Context context ) {
        this.mContext = context;
    }
}
