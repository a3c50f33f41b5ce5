/*
 * Robolectric tests of how MainActivity and Utils guard the screen. They count the CustomViewGroup
 * overlay views that Utils.acceptDrawOverlays adds to the window manager. They watch a task on the
 * main looper that starts when window focus is lost and stops when it returns. They check that a
 * recentapps close-dialogs broadcast followed by focus loss makes the app send a close-dialogs
 * broadcast of its own. Each test builds a fresh MainActivity with setup(), and strips() reads the
 * window manager shadow.
 */
package br.com.renlano.homelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;


import br.com.renlano.homelockapp.activity.MainActivity;
import br.com.renlano.homelockapp.classes.CustomViewGroup;
import br.com.renlano.homelockapp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScreenGuardsTest extends AppTestBase {

    @Test
    public void overlayStripsAreLaidOnlyWhereTheirCheckAllowsAndTakenAway() {
        // The overlay permission is granted first, so that the zero count at the configured test
        // SDK cannot come from a missing permission.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Utils.acceptDrawOverlays(main, true);
        assertEquals("not above Android 8.0", 0, strips());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so ReflectionHelpers rewrites it for the code under
        // test; the finally block puts the saved value back so later tests do not run at O.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            Utils.acceptDrawOverlays(main, true);
            // At O, four strips are added, and passing false takes all of them away again, back to
            // 0.
            assertEquals(4, strips());
            Utils.acceptDrawOverlays(main, false);
            assertEquals(0, strips());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void losingFocusWithOverlaysKeepsCollapsingTheStatusBarUntilFocusReturns() {
        ShadowSettings.setCanDrawOverlays(true);
        // Both the permission and the KEY_CONF_USE_DRAW_OVERLAY user option are in place before
        // the activity is built and set up.
        options().setConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        // getNextScheduledTaskTime gives Duration.ZERO when the main looper has nothing queued, so
        // while focus is held no task is pending.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        main.onWindowFocusChanged(false);
        looper.idleFor(Duration.ofSeconds(1));
        // Idling a full second runs every task due within it, so a task still queued afterwards
        // shows that the loop posts itself again instead of running once.
        assertTrue("the collapse loop reschedules itself", looper.getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);

        main.onWindowFocusChanged(true);
        looper.idleFor(Duration.ofSeconds(1));
        // Regaining focus ends the loop, and one more idle second leaves the queue empty.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void homeLongPressThenLosingFocusWhileHomeBringsTheTaskBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recentapps broadcast the test sends below carries a reason, so only broadcasts
        // without one end up in this list.
        List<Intent> closeDialogs = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("reason") == null) { // the app's own, not the system's
                    closeDialogs.add(intent);
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        main.onWindowFocusChanged(false);
        idle();
        // Focus loss with no preceding recentapps broadcast must send nothing.
        assertTrue("no long press, nothing happens", closeDialogs.isEmpty());

        // The test uses this system-style broadcast, with reason recentapps, as the home long
        // press; idle() delivers it before focus is lost.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        main.onWindowFocusChanged(false);
        idle();
        // Exactly one reason-less broadcast follows, and the activity keeps running instead of
        // finishing.
        assertEquals(1, closeDialogs.size());
        assertFalse(main.isFinishing());
    }

    /**
     * Counts only CustomViewGroup instances among every view the shadow window manager holds,
     * ignoring any other added views.
     */
    private int strips() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        int strips = 0;
        for (View view : windows.getViews()) {
            strips += view instanceof CustomViewGroup ? 1 : 0;
        }
        return strips;
    }
}
