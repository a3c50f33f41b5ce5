package br.com.renlano.consumodados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkInfo;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.net.TrafficStats;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import br.com.renlano.consumodados.dao.ComandoPendenteDAO;
import br.com.renlano.consumodados.dao.ConsumoDadosDAO;
import br.com.renlano.consumodados.model.ComandoPendente;
import br.com.renlano.consumodados.model.ConsumoDados;
import br.com.renlano.consumodados.nucleo.StartConnectionMonitor;
import br.com.renlano.consumodados.receiver.ConnectionChangedReceiver;
import br.com.renlano.consumodados.receiver.DozeModeReceiver;
import br.com.renlano.consumodados.receiver.SalvarDadosForMarshmallowReceiver;
import br.com.renlano.consumodados.service.SalvarDadosForMarshmallowService;
import br.com.renlano.consumodados.service.SalvarDadosForSmallerMarshmallowService;
import br.com.renlano.consumodados.util.ConectionInfoHelper;
import br.com.renlano.consumodados.util.ConnectionManagerClient;
import br.com.renlano.consumodados.util.DataManager;
import br.com.renlano.homelockapp.AppTestBase;
import br.com.renlano.homelockapp.classes.SecurityAdmin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import servidor.ServidorConsumo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorTest extends AppTestBase {

    private static final int MAPA = 10100;
    private static final int VIDEO = 10101;

    @Test
    public void startRegistersTheReceiversAndTheAlarmAndStopUndoesThem() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        StartConnectionMonitor.getInstance(app).stop();
        assertEquals("stop cancels the alarm the app's start set", 0, alarms.getScheduledAlarms().size());

        List<BroadcastReceiver> manifestOnly = monitorReceivers();

        SecurityAdmin.getInstance(app).startMonitoradorDados();
        List<Class<?>> started = new ArrayList<>();
        for (BroadcastReceiver receiver : monitorReceivers()) {
            if (!manifestOnly.contains(receiver)) {
                started.add(receiver.getClass());
            }
        }
        assertEquals(List.of(ConnectionChangedReceiver.class, DozeModeReceiver.class), started);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(SalvarDadosForMarshmallowReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        SecurityAdmin.getInstance(app).stopMonitoradorDados();
        assertEquals(manifestOnly, monitorReceivers());
        StartConnectionMonitor.getInstance(app).startRepeat(true);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dailySaveStoresYesterdaysBytesOnceAndMakesThemOnePendingCommand() throws Exception {
        install("com.exemplo.mapa", "Mapa", MAPA);
        install("com.exemplo.video", "Video", VIDEO);
        Map<Integer, long[]> bytes = new HashMap<>();
        bytes.put(MAPA, new long[]{100, 200, 300, 400});
        bytes.put(VIDEO, new long[]{10, 20, 30, 40});
        publishNetworkStats(bytes);
        pointAtServer(freePort());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        assertFalse("the wake lock ends by itself", wakeLock.isHeld());
        runMarshmallowSave(startedService(SalvarDadosForMarshmallowService.class));

        String ontem = new SimpleDateFormat("dd/MM/yyyy").format(yesterday());
        List<ComandoPendente> pending = new ComandoPendenteDAO(app).getAll();
        assertEquals(1, pending.size());
        String comando = pending.get(0).getComando();
        assertTrue(comando, comando.startsWith("99;" + ontem + ";"));
        assertTrue(comando, comando.contains(";com.exemplo.mapa,100,200,300,400"));
        assertTrue(comando, comando.contains(";com.exemplo.video,10,20,30,40"));
        assertTrue(new ConsumoDadosDAO(app).getAllFromDay(ontem).isEmpty());

        runMarshmallowSave(new Intent(app, SalvarDadosForMarshmallowService.class));
        assertEquals("the same day stores nothing more", 1, new ComandoPendenteDAO(app).getAll().size());
        assertTrue(new ConsumoDadosDAO(app).getAllFromDay(ontem).isEmpty());

        shadowOf(app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(false);
        app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        idle();
        startedService(SalvarDadosForMarshmallowService.class);
    }

    @Test
    @Config(shadows = UidCounters.class)
    public void periodicSaveBelowMarshmallowAddsEachDifferenceToTheDay() {
        install("com.exemplo.mapa", "Mapa", MAPA);
        belowMarshmallow(() -> {
            assertEquals(List.of(1000L, 2000L, 0L, 0L), afterSave(1000, 2000));
            assertEquals(List.of(1500L, 2600L, 0L, 0L), afterSave(1500, 2600));
            assertEquals("a lower counter was restarted", List.of(1800L, 2600L, 0L, 0L), afterSave(300, 2600));
        });
    }

    @Test
    @Config(shadows = UidCounters.class)
    public void connectionChangesAreRecordedAndBookedToThePreviousNetwork() {
        install("com.exemplo.mapa", "Mapa", MAPA);
        belowMarshmallow(() -> {
            afterSave(1000, 2000);
            UidCounters.set(MAPA, 1100, 2300);
            connect(false, true);
            assertEquals(ConectionInfoHelper.CONNECTION_WIFI, ConectionInfoHelper.getInstance(app).getCurrentState());
            assertEquals(ConectionInfoHelper.CONNECTION_3G, ConectionInfoHelper.getInstance(app).getOldState());
            assertEquals(List.of(1100L, 2300L, 0L, 0L), day());

            UidCounters.set(MAPA, 5000, 5000);
            connect(false, false);
            assertEquals("no connection saves nothing", List.of(1100L, 2300L, 0L, 0L), day());

            app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            idle();
            assertTrue(startedService(SalvarDadosForSmallerMarshmallowService.class)
                    .getBooleanExtra(SalvarDadosForSmallerMarshmallowService.TURN_OFF_DEVICE_EXTRA, false));
        });
    }

    @Test
    public void pendingCommandsReachTheServerAndWaitWhileItIsDown() throws Exception {
        int porta = freePort();
        pointAtServer(porta);
        // the process restarts: the monitor is built again and keeps the stored server
        ReflectionHelpers.setStaticField(StartConnectionMonitor.class, "mInstance", null);
        DataManager.setLastExecutationMarsmallowDate(app, System.currentTimeMillis());
        ComandoPendenteDAO dao = pending("99;01/12/2026;com.exemplo.mapa,1,2,3,4", "99;02/12/2026;com.exemplo.mapa,5,6,7,8");

        runMarshmallowSave(new Intent(app, SalvarDadosForMarshmallowService.class));
        assertEquals("server down, both wait", 2, dao.getAll().size());

        File recebidos = File.createTempFile("recebidos", ".txt");
        ServidorConsumo servidor = serve(porta, recebidos);
        try {
            runMarshmallowSave(new Intent(app, SalvarDadosForMarshmallowService.class));
        } finally {
            servidor.close();
        }
        assertEquals(0, dao.getAll().size());
        assertEquals(List.of("99;01/12/2026;com.exemplo.mapa,1,2,3,4", "99;02/12/2026;com.exemplo.mapa,5,6,7,8"),
                Files.readAllLines(recebidos.toPath()));
    }

    @Test
    public void aCommandTheServerDidNotKeepStaysPending() throws Exception {
        int porta = freePort();
        pointAtServer(porta);
        DataManager.setLastExecutationMarsmallowDate(app, System.currentTimeMillis());
        File recebidos = File.createTempFile("recebidos", ".txt");
        ServidorConsumo servidor = serve(porta, recebidos);
        try {
            ComandoPendenteDAO dao = pending("99;01/12/2026;com.exemplo.mapa,1,2,3,4");
            runMarshmallowSave(new Intent(app, SalvarDadosForMarshmallowService.class));
            assertTrue("accepted, deleted", dao.getAll().isEmpty());

            // the server can no longer write its file, so it closes without answering OK
            assertTrue(recebidos.delete() && recebidos.mkdir());
            pending("99;02/12/2026;com.exemplo.mapa,5,6,7,8");
            runMarshmallowSave(new Intent(app, SalvarDadosForMarshmallowService.class));
            assertEquals(1, dao.getAll().size());
        } finally {
            servidor.close();
        }
    }

    @Test
    public void aDeviceWithoutMobileRadioIsMonitoredOverWifi() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(ConectionInfoHelper.CONNECTION_WIFI, ConectionInfoHelper.getInstance(app).tryConnect());
        assertTrue(ConnectionManagerClient.getInstance(app).hasConnection());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(ConectionInfoHelper.WITHOUT_CONNECTION, ConectionInfoHelper.getInstance(app).getCurrentState());
    }

    /** Per-uid traffic counters, which Robolectric's TrafficStats does not let a test set. */
    @Implements(TrafficStats.class)
    public static class UidCounters {
        private static final Map<Integer, long[]> COUNTERS = new HashMap<>();

        static void set(int uid, long enviados, long recebidos) {
            COUNTERS.put(uid, new long[]{enviados, recebidos});
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return COUNTERS.getOrDefault(uid, new long[]{-1, -1})[0];
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return COUNTERS.getOrDefault(uid, new long[]{-1, -1})[1];
        }
    }

    /**
     * Publishes the "netstats" system service that Robolectric 4.18.1 lacks, answering for each uid
     * {mobile sent, mobile received, Wi-Fi sent, Wi-Fi received}.
     */
    private void publishNetworkStats(Map<Integer, long[]> bytes) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("724000000000001");
        INetworkStatsSession session = proxy(INetworkStatsSession.class, (name, args) -> {
            long[] uid = bytes.getOrDefault((Integer) args[1], new long[4]);
            int wifi = ((NetworkTemplate) args[0]).getMatchRule() == NetworkTemplate.MATCH_WIFI ? 2 : 0;
            return new NetworkStatsHistory.Builder(3_600_000L, 1)
                    .addEntry(new NetworkStatsHistory.Entry((Long) args[5], 0, uid[wifi + 1], 1, uid[wifi], 1, 0)).build();
        });
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                proxy(INetworkStatsService.class, (name, args) -> session));
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) ->
                method.getName().startsWith("getHistoryIntervalForUid") || method.getName().startsWith("openSession")
                        ? answer.answer(method.getName(), args) : null);
    }

    private void belowMarshmallow(Runnable body) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            body.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Sets the counters, runs the periodic save and reads the day: 3G sent, received, Wi-Fi sent, received. */
    private List<Long> afterSave(long enviados, long recebidos) {
        UidCounters.set(MAPA, enviados, recebidos);
        Robolectric.buildIntentService(SalvarDadosForSmallerMarshmallowService.class).create().handleIntent();
        return day();
    }

    private List<Long> day() {
        for (ConsumoDados consumo : new ConsumoDadosDAO(app).getAllFromDay(DataManager.getCurrentDate())) {
            if (consumo.getUid() == MAPA) {
                return List.of(consumo.getRecord3G().getEnv(), consumo.getRecord3G().getRec(),
                        consumo.getRecordWifi().getEnv(), consumo.getRecordWifi().getRec());
            }
        }
        return List.of();
    }

    /** Changes the networks, delivers the connectivity broadcast and runs the save it starts. */
    private void connect(boolean mobile, boolean wifi) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent save = startedService(SalvarDadosForSmallerMarshmallowService.class);
        assertTrue(save.getBooleanExtra(SalvarDadosForSmallerMarshmallowService.CHANGE_VALUE_EXTRA, false));
        Robolectric.buildIntentService(SalvarDadosForSmallerMarshmallowService.class, save).create().handleIntent();
    }

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private void runMarshmallowSave(Intent intent) {
        Robolectric.buildIntentService(SalvarDadosForMarshmallowService.class, intent).create().handleIntent();
    }

    private List<BroadcastReceiver> monitorReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof ConnectionChangedReceiver || receiver instanceof DozeModeReceiver) {
                receivers.add(receiver);
            }
        }
        return receivers;
    }

    private ComandoPendenteDAO pending(String... comandos) {
        ComandoPendenteDAO dao = new ComandoPendenteDAO(app);
        for (String comando : comandos) {
            ComandoPendente pendente = new ComandoPendente();
            pendente.setData(yesterday());
            pendente.setComando(comando);
            dao.save(pendente);
        }
        return dao;
    }

    /** Starts the server stand-in on the port, keeping what it receives in the file. */
    private static ServidorConsumo serve(int porta, File recebidos) throws Exception {
        ServidorConsumo servidor = new ServidorConsumo(porta, recebidos.getPath());
        new Thread(servidor).start();
        return servidor;
    }

    private void pointAtServer(int porta) {
        StartConnectionMonitor.getInstance(app).setUrl("localhost").setPorta(porta);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static java.util.Date yesterday() {
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        return ontem.getTime();
    }
}
