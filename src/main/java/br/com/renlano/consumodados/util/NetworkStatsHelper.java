/*
 * Sums the bytes sent and received by one app UID over mobile or Wi-Fi during yesterday, from
 * midnight to 23:59:59, using NetworkStatsManager. Each method queries the UID's buckets for that
 * window, adds tx and rx across every bucket and closes the result. Both return a two-element
 * array of {tx, rx}. The mobile query also needs the subscriber ID read through TelephonyManager.
 */
package br.com.renlano.consumodados.util;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public class NetworkStatsHelper {

    private NetworkStatsManager networkStatsManager;
    private int packageUid;
    private Context context;
    private String packageName;

    public NetworkStatsHelper(Context context, int packageUid, String packageName) {
        this.context = context;
        this.networkStatsManager = (NetworkStatsManager) context.getApplicationContext().getSystemService(Context.NETWORK_STATS_SERVICE);
        this.packageUid = packageUid;
        this.packageName = packageName;
    }

    /**
     * Returns {tx, rx} in bytes. Returns {0, 0} when the query fails (the current SDK reports a failed
     * system call as a RuntimeException, no longer as RemoteException).
     */
    public long[] getPackageBytesMobile() {

        NetworkStats networkStats = null;

        // Starts at {0, 0}, so the failure path can return it unchanged.
        long totalBytes[] = {0, 0};

        try {
            // The arguments are evaluated inside the try. A SecurityException from
            // getSubscriberId, for example without phone-state permission, is a RuntimeException
            // and also ends in {0, 0}.
            networkStats = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context, ConnectivityManager.TYPE_MOBILE), getDateStart(), getDateEnd(), packageUid);
        } catch (RuntimeException e) {
            return totalBytes;
        }

        long txBytes = 0L;
        long rxBytes = 0L;

        // One Bucket is reused, and getNextBucket overwrites it on each pass, so its values are
        // added right away. Example: buckets of tx 100/rx 400 and tx 50/rx 0 give {150, 400}.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);

            txBytes += bucket.getTxBytes();
            rxBytes += bucket.getRxBytes();
        }
        // The buckets are read from the open result, so it is closed only after the loop.
        networkStats.close();

        totalBytes[0] = txBytes;
        totalBytes[1] = rxBytes;

        return totalBytes;
    }

    public long[] getPackageBytesWifi() {

        NetworkStats networkStats = null;

        long totalBytes[] = {0, 0};

        // Same query and summing as the mobile method, but for TYPE_WIFI and with no subscriber
        // ID.
        try {
            networkStats = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI, "", getDateStart(),
                    getDateEnd(), packageUid);
        } catch (RuntimeException e) {
            return totalBytes;
        }

        long txBytes = 0L;
        long rxBytes = 0L;

        NetworkStats.Bucket bucket = new NetworkStats.Bucket();

        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);

            txBytes += bucket.getTxBytes();
            rxBytes += bucket.getRxBytes();
        }
        networkStats.close();

        totalBytes[0] = txBytes;
        totalBytes[1] = rxBytes;

        return totalBytes;
    }

    /**
     * Only the mobile type reads the SIM subscriber ID.
     */
    private String getSubscriberId(Context context, int networkType) {
        if (ConnectivityManager.TYPE_MOBILE == networkType) {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tManager.getSubscriberId();
        }
        return "";
    }

    private long getDateStart() {
        return Utils.getDayYesterday(context).getTimeInMillis();
    }

    /**
     * getDayActual zeroes the milliseconds, so the window ends at 23:59:59.000.
     */
    private long getDateEnd() {
        return Utils.getDayYesterday(context, 23,59, 59).getTimeInMillis();
    }

}
