/*
 * Base for the app's services: on API 26 and later, onCreate moves the service into the foreground
 * with a notification built by NotificationUtils, and onDestroy takes it out again. Below 26 both
 * steps are skipped. Subclasses that override onDestroy must call super for the notification to be
 * removed.
 */
package br.com.renlano.homelockapp.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;
import br.com.renlano.homelockapp.utils.NotificationUtils;

public class AbstractService extends Service {

    /**
     * Every subclass uses this one ID, so all of them post under the same notification slot.
     */
    private static final int NOTIFICATION_ID = 36547811;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideNotification();
    }

    protected void createNotification() {
        if (KtCompatibilityVersion.INSTANCE.isSmaller(Build.VERSION_CODES.O)) {
            return;
        }

        NotificationUtils notificationUtils = new NotificationUtils(this);

        Notification notification = notificationUtils.createNotification().build();
        startForeground(NOTIFICATION_ID, notification);
    }

    protected void hideNotification() {
        if (KtCompatibilityVersion.INSTANCE.isSmaller(Build.VERSION_CODES.O)) {
            return;
        }

        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);
    }
}
