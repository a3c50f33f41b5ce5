/*
 * Repeatedly collapses the system notification panel while two process-wide static flags, focus
 * and paused, are both false. The constructor starts the cycle at once through collapseNow, which
 * waits 300 ms and then, on a Handler bound to the constructing thread's Looper, calls the
 * StatusBarManager collapse method by reflection every 100 ms until either flag is set. Other code
 * owns the flags: setting one ends every running loop, and calling collapseNow again after
 * clearing them starts a new one.
 */
package br.com.renlano.homelockapp.classes;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BlockStatusBar {
    private static final String STATUS_BAR = "statusbar";
    private static final String COLLAPSE = "collapse";
    private static final String COLLAPSE_PANELS = "collapsePanels";
    private final Handler collapseNotificationHandler;
    private final Context context;
    /**
     * Static, so every instance reads the same value; setting it true stops each running collapse
     * loop at its next tick.
     */
    private static boolean currentFocus;

    private static boolean isPaused;

    public BlockStatusBar(Context context){
        this.context = context;
        collapseNotificationHandler = new Handler();
        collapseNow();
    }


    public static boolean isCurrentFocus() {
        return currentFocus;
    }

    public static void setCurrentFocus(boolean currentFocus) {
        BlockStatusBar.currentFocus = currentFocus;
    }

    public static boolean isIsPaused() {
        return isPaused;
    }

    public static void setIsPaused(boolean isPaused) {
        BlockStatusBar.isPaused = isPaused;
    }

    /**
     * True only when neither flag is set; it is checked before scheduling and again after each
     * collapse, so a loop ends within about 100 ms of either flag becoming true.
     */
    private static boolean isCollapse(){
        return !isCurrentFocus() && !isIsPaused();
    }

    private void initCollapse(){
        final Object statusBarService = context.getSystemService(STATUS_BAR);
        try {
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            if (statusBarManager == null)
                return;
            Method method;
            // When KtCompatibilityVersion reports a version above Jelly Bean the method is
            // collapsePanels, otherwise collapse; reflection failures are only logged, so the loop
            // keeps retrying each tick.
            if (KtCompatibilityVersion.INSTANCE.isBigger(Build.VERSION_CODES.JELLY_BEAN)) {
                method = statusBarManager.getMethod(COLLAPSE_PANELS);
            } else {
                method = statusBarManager.getMethod(COLLAPSE);
            }
            method.setAccessible(true);
            method.invoke(statusBarService);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
        }
    }

    public void collapseNow() {
        if (isCollapse()) {
            // The runnable reposts itself, so each call that passes the check adds one chain; two
            // calls while the flags are clear give two chains collapsing in parallel.
            collapseNotificationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initCollapse();
                    if (isCollapse()) {
                        collapseNotificationHandler.postDelayed(this, 100); // Loop timer for check each 100 ms.
                    }
                }
            }, 300);
        }
    }
}
