/*
 * Shared base for the app's Robolectric tests. install fakes launchable packages in the shadow
 * package manager. idle and await drain the main looper. nextActivity, follow and startedService
 * pop intents the app queued and drop the rest, so later reads start from a clean queue. notHome
 * turns off a component, and the home screen's tests use that to stand in for another app being
 * home. After each test, clearSingletons resets static instance fields and two BlockStatusBar
 * flags.
 */
package br.com.renlano.homelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import br.com.renlano.consumodados.nucleo.StartConnectionMonitor;
import br.com.renlano.consumodados.socket.ConsumoSocketClient;
import br.com.renlano.consumodados.util.ConectionInfoHelper;
import br.com.renlano.consumodados.util.ConnectionManagerClient;
import br.com.renlano.homelockapp.activity.conf.ConfInitializeActivity;
import br.com.renlano.homelockapp.classes.BlockStatusBar;
import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.classes.SecurityViewerBar;
import br.com.renlano.homelockapp.manager.VerifyPermission;
import br.com.renlano.homelockapp.nucleo.StartApplication;
import br.com.renlano.homelockapp.receivers.SingletonBroadcastReceiver;
import br.com.renlano.homelockapp.utils.HomeUtils;
import br.com.renlano.homelockapp.utils.KtConfiguracaoAppHelper;
import br.com.renlano.homelockapp.utils.KtGlobalPreferences;
import br.com.renlano.homelockapp.utils.KtUserHelper;
import br.com.renlano.homelockapp.utils.SecurityUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Runs each test on the real StartApplication. The app's singletons keep the Application they
 * first saw, so they are cleared after every test for the next one's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Robolectric builds a new Application for each test, which is why the static singletons must
     * not keep the old one.
     */
    protected final StartApplication app = (StartApplication) RuntimeEnvironment.getApplication();

    @After
    public void clearSingletons() {
        // Each pair holds a class and the exact name of its static field. setStaticField looks the
        // field up by name, so a renamed field makes the cleanup fail.
        Object[][] singletons = {{SecurityAdmin.class, "instance"}, {SecurityViewerBar.class, "instance"},
                {SingletonBroadcastReceiver.class, "instance"}, {ConsumoSocketClient.class, "instance"},
                {VerifyPermission.class, "mActivityPermissions"}, {KtConfiguracaoAppHelper.class, "mInstance"},
                {KtGlobalPreferences.class, "mInstance"}, {KtUserHelper.class, "mInstance"},
                {HomeUtils.class, "mInstance"}, {SecurityUtils.class, "mInstance"},
                {StartConnectionMonitor.class, "mInstance"}, {ConectionInfoHelper.class, "mInstance"},
                {ConnectionManagerClient.class, "mInstance"}};
        for (Object[] singleton : singletons) {
            ReflectionHelpers.setStaticField((Class<?>) singleton[0], (String) singleton[1], null);
        }
        // These BlockStatusBar focus and pause flags are static too, so they are set back to false
        // to keep one test's state out of the next.
        BlockStatusBar.setCurrentFocus(false);
        BlockStatusBar.setIsPaused(false);
    }

    /**
     * Returns the configuration helper bound to this test's Application.
     */
    protected KtConfiguracaoAppHelper options() {
        return KtConfiguracaoAppHelper.Companion.getInstance(app);
    }

    protected static void idle() {
        // Runs every task already due on the main looper. Tests call it after clicks so that
        // posted work is done before they assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the work of a background task shows. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 200 rounds of 25 ms, about 5 seconds. Each round idles the looper so results
        // posted from a background thread are delivered, and the sleep gives that thread real time
        // to run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next activity the app started; the rest of the queue is dropped. */
    protected Intent nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Clearing here means a later call never sees an older intent left in the queue.
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    /** Asserts that the next started activity is {@code expected} and starts it as the system would. */
    protected <T extends Activity> ActivityController<T> follow(Class<T> expected) {
        Intent intent = nextActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The expected activity is built with the very intent the app sent, so its extras carry
        // over, and setup runs it through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The next start of {@code service} the app asked for; the rest of the queue is dropped. */
    protected Intent startedService(Class<?> service) {
        // Pops started services one at a time and discards any that do not match. For a queue A, B
        // and a request for B, A is dropped and B is returned. If the queue runs out, the test
        // fails with an AssertionError.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                shadowOf(app).clearStartedServices();
                return started;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** Another app holds the home screen: this app's home entry is off. */
    protected void notHome() {
        // DONT_KILL_APP keeps the test process alive while the component is disabled.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, ConfInitializeActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /** Installs an app with a launcher entry, as a user sees it. */
    protected void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the package manager reports, which is why the lists show
        // "Mapa" and the other labels given here.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Gives each fake package a launcher activity named after it, for example
        // com.exemplo.mapa.Main. The MAIN and LAUNCHER filter added below makes queries for
        // launchable activities find it.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
