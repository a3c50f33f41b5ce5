/*
 * Keeps the user inside this app while it is the default home. A worker thread polls every 200 ms
 * for the foreground package and starts MainActivity as a home intent whenever that package is not
 * whitelisted. The foreground package comes from UsageStatsManager on Lollipop and later, which
 * needs usage access, and from getRunningTasks before that. Each onStartCommand rebuilds the
 * whitelist, and onDestroy clears the flag that ends the loop.
 */
package br.com.renlano.homelockapp.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import br.com.renlano.homelockapp.activity.MainActivity;
import br.com.renlano.homelockapp.classes.WhiteList;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;
import br.com.renlano.homelockapp.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LockScreenService extends AbstractService implements Runnable {

    private Thread mThread;

    private volatile boolean mDoForever;

    /**
     * Keys are package names; allow checks only whether a key is present.
     */
    private Map<String, String> whiteList = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is set and the whitelist rebuilt on every start, so a repeated start refreshes
        // the list without spawning a second thread.
        mDoForever = true;

        // building the whitelist
        this.buildWhiteList();

        if (mThread == null) {
            mThread = new Thread(this);
            mThread.start();

            Log.i("HOME_LOCK_APP", "LockScreenService > Start");
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mDoForever = false;
        mThread = null;

        Log.i("HOME_LOCK_APP", "LockScreenService > Destroy");

        super.onDestroy();
    }

    @Override
    public void run() {

        // Fetched once before the loop and used only on the pre-Lollipop branch.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        while (mDoForever) {
            Thread.yield();

            // While the app is not home nothing is blocked, and the check repeats every 3 seconds
            // instead of every 200 ms.
            if (!Utils.isHomeApp(this)) {
                // wait for 3 seconds and then loop again
                sleep(3000);

                continue;
            }

            if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.LOLLIPOP)){
                UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);

                Calendar calendar = Calendar.getInstance();
                long endTime = calendar.getTimeInMillis();
                // The window reaches back 1000 * 1000 = 1,000,000 ms, about 16.7 minutes. The
                // product fits in an int before it widens to long.
                long startTime = endTime - 1000 * 1000;

                @SuppressLint("WrongConstant") List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
                verifyUsageStats(stats);
            } else {
                //noinspection deprecation
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

                // getRunningTasks(1) returns at most the top task, whose top activity gives the
                // foreground package.
                if (tasks != null && !tasks.isEmpty()) {
                    //noinspection deprecation
                    goBackToHome(tasks.get(0).topActivity.getPackageName());
                }
            }

            // wait for 0.2 second and then loop again
            sleep();
        }

        stopSelf();
    }

    private void sleep() {
        sleep(200);
    }

    private void sleep(long milli) {
        try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
            Thread.currentThread().interrupt();
        }
    }

    private void verifyUsageStats(List<UsageStats> usageStats) {
        // With no stats or without usage access, this pass blocks nothing.
        if (usageStats == null || usageStats.isEmpty() || !Utils.usageAccessGranted(this)) {
            return;
        }

        // Sort the stats by the last time used
        SortedMap<Long,UsageStats> mySortedMap = new TreeMap<>();
        for (UsageStats usageStat : usageStats) {
            // Keying by last-used time makes lastKey the most recent package. For example, times
            // 100, 250 and 180 give lastKey 250. Two entries with the same time keep only the one
            // put last.
            mySortedMap.put(usageStat.getLastTimeUsed(), usageStat);
        }

        if (!mySortedMap.isEmpty()) {
            UsageStats usageStatsResult = mySortedMap.get(mySortedMap.lastKey());
            goBackToHome(usageStatsResult.getPackageName());
        }
    }

    private void goBackToHome(String packageName) {
        // Only packages absent from whiteList cause MainActivity to be started; whitelisted ones
        // stay in front.
        if (!allow(packageName)) {
            Intent i = new Intent(this, MainActivity.class);
            i.addCategory(Intent.CATEGORY_HOME);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            // Combined with NEW_TASK, CLEAR_TASK empties the target task before MainActivity
            // starts, and NO_HISTORY keeps it off the back stack once the user leaves.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    /**
     * A copy of the admin whitelist map is the base, and the package name of every stored Aplicativo
     * is added to it, including records marked with setExcluir(true).
     */
    private void buildWhiteList() {
        // Build admin whitelist
        whiteList = new HashMap<>(WhiteList.getWhiteList());

        // Apps selected by user
        List<Aplicativo> aplicativoList = Aplicativo.listAll(Aplicativo.class);

        for (Aplicativo aplicativo : aplicativoList) {
            // The package name serves as both key and value, and a record whose package is already
            // in the admin map just overwrites that entry.
            whiteList.put(aplicativo.getPackageName(), aplicativo.getPackageName());
        }
    }

    private boolean allow(String packageName) {
        return whiteList.containsKey(packageName);
    }

}
