/*
 * Robolectric tests of the app's services. LockScreenService brings MainActivity over an app
 * missing from the stored Aplicativo list, and IamHomeService asks for the launcher.
 * AppChangedService marks stored apps on package broadcasts, and ObterIDFAService keeps a stored
 * id when it fails. The last test checks the alarm set at app start. Foreground use is faked by
 * adding UsageStats entries through used, and the lock tests share assertLockService, which starts
 * the service, waits for its reaction and destroys it.
 */
package br.com.renlano.homelockapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import br.com.renlano.consumodados.receiver.SalvarDadosForMarshmallowReceiver;
import br.com.renlano.homelockapp.AppTestBase;
import br.com.renlano.homelockapp.activity.InitializeActivity;
import br.com.renlano.homelockapp.activity.MainActivity;
import br.com.renlano.homelockapp.activity.conf.ConfInitializeActivity;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.utils.KtGlobalPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.concurrent.atomic.AtomicReference;

public class ServicesTest extends AppTestBase {

    @Test
    public void lockServiceBringsTheHomeScreenBackOverAnAppThatIsNotAllowed() throws Exception {
        // Only com.exemplo.mapa is stored, so it is the allowed app and com.exemplo.jogo is
        // locked.
        new Aplicativo("Mapa", "com.exemplo.mapa").save();
        assertLockService("com.exemplo.mapa", "com.exemplo.jogo");
    }

    @Test
    public void anAppTakenOffTheAllowedListIsLockedAfterTheRestart() throws Exception {
        new Aplicativo("Mapa", "com.exemplo.mapa").save();
        new Aplicativo("Agenda", "com.exemplo.agenda").save();
        // A full create, start and destroy cycle runs while both apps are stored; the next run
        // must use the list without mapa, not one kept from this run.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).destroy();
        Aplicativo.loadByPackage("com.exemplo.mapa").delete();
        assertLockService("com.exemplo.agenda", "com.exemplo.mapa");
    }

    @Test
    public void homeGuardAsksForTheLauncherWhileAnotherAppIsHome() throws Exception {
        // Force-home on and another app set as home is the state in which the guard asks for the
        // launcher.
        Configuracao.loadConfiguracao().setForceHomeApp(true);
        notHome();
        ServiceController<IamHomeService> guard = Robolectric.buildService(IamHomeService.class).create().startCommand(0, 1);
        // The test waits until an activity start is recorded, then stops the service before
        // checking the start.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        guard.destroy();

        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        // ConfInitializeActivity must be enabled at this point.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ConfInitializeActivity.class)));
    }

    @Test
    public void packageBroadcastsMarkTheStoredAppAndAnUpdateOfThisAppRestartsIt() {
        new Aplicativo("Mapa", "com.exemplo.mapa").save();
        // Removal marks the stored app with isExcluir, and a replace of the same package clears
        // the mark again.
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.exemplo.mapa");
        assertTrue(Aplicativo.loadByPackage("com.exemplo.mapa").isExcluir());
        packageChanged(Intent.ACTION_PACKAGE_REPLACED, "com.exemplo.mapa");
        assertFalse(Aplicativo.loadByPackage("com.exemplo.mapa").isExcluir());

        // A replace of this app's own package schedules an alarm whose PendingIntent opens
        // InitializeActivity, then kills the process; ShadowProcess only records the kill, so the
        // test keeps running.
        packageChanged(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        ScheduledAlarm restart = alarmFor(InitializeActivity.class.getName());
        assertTrue(shadowOf(restart.operation).isActivityIntent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void advertisingIdFailureKeepsTheStoredId() throws Exception {
        KtGlobalPreferences preferences = KtGlobalPreferences.Companion.getInstance(app);
        // An id is stored first, so that the test can see it survive the service run.
        preferences.setString("IDENTIFICADOR_IDFA", "id-guardado");
        ObterIDFAService service = Robolectric.buildService(ObterIDFAService.class).create().get();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // onHandleIntent is called on a separate thread rather than the main one. Any Throwable is
        // kept and checked after join, since an exception in the worker would not fail the test by
        // itself.
        Thread worker = new Thread(() -> {
            try {
                service.onHandleIntent(new Intent(app, ObterIDFAService.class));
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        worker.join();

        assertNull(failure.get());
        assertEquals("id-guardado", preferences.getString("IDENTIFICADOR_IDFA", ""));
    }

    @Test
    public void appStartSchedulesTheDataMonitor() {
        // The alarm is already there without any action in the test, so it was set while the app
        // started. It is a broadcast to SalvarDadosForMarshmallowReceiver that may fire while the
        // device is idle.
        ScheduledAlarm alarm = alarmFor(SalvarDadosForMarshmallowReceiver.class.getName());
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertTrue(alarm.isAllowWhileIdle());
    }

    /** Starts the lock service: the allowed app in front stays, the locked one brings MainActivity back. */
    private void assertLockService(String allowed, String locked) throws InterruptedException {
        ServiceController<LockScreenService> lock = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // Worked timing: the allowed app is last used 2000 ms before the first now. After the 600
        // ms wait, the locked app's entry is 1000 ms before a now about 600 ms later, so it is
        // about 400 ms older than the first now and the newer of the two, which makes it the app
        // in front.
        used(allowed, 2000);
        Thread.sleep(600);
        assertNull("an allowed app stays", nextActivity());

        used(locked, 1000);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        lock.destroy();
    }

    /**
     * Adds one daily usage entry spanning the last 10 s, with its last use msAgo before now.
     */
    private void used(String packageName, long msAgo) {
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(now - 10_000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - msAgo).build());
    }

    /** Sends a package broadcast as the system does and runs the service it starts. */
    private void packageChanged(String action, String packageName) {
        // The package: data URI matches what the system sends, and idle() delivers the broadcast.
        // Robolectric only records a startService call, so the recorded intent is used here to
        // build and run AppChangedService.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        idle();
        Robolectric.buildService(AppChangedService.class, startedService(AppChangedService.class)).create().startCommand(0, 1);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent holds an intent for the named class;
     * when there is none, the AssertionError fails the test.
     */
    private ScheduledAlarm alarmFor(String component) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (component.equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + component);
    }
}
