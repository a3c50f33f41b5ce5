package br.com.renlano.homelockapp.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.renlano.homelockapp.R;

/**
 * Builds the notification the services show while they run in the foreground.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "br.com.renlano.homelockapp.SERVICOS";

    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    public NotificationCompat.Builder createNotification() {
        // From Android O on, a notification needs its channel.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setOngoing(true);
    }
}
