/*
 * Keeps one process-wide registry of BroadcastReceivers keyed by string, so a receiver is stored
 * once and then registered or unregistered against the Context from the first getInstance call.
 * Two maps share each key: one holds the receiver and the other records whether it is currently
 * registered. addBroadcast must come before registerBroadcast, since register and unregister do
 * nothing for a key with no stored receiver.
 */
package br.com.renlano.homelockapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import br.com.renlano.homelockapp.exceptions.CustomRuntimeException;

import java.util.HashMap;

public class SingletonBroadcastReceiver {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SingletonBroadcastReceiver instance;

    private Context context;

    private HashMap<String, BroadcastReceiver> listBroadcastReceiver = new HashMap();

    private HashMap<String, Boolean> listBroadcastRegistred = new HashMap();

    private SingletonBroadcastReceiver(Context context) {
        this.context = context;

        if (instance != null){
            throw new CustomRuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static SingletonBroadcastReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (SingletonBroadcastReceiver.class) {
                // Only the first caller's context is kept; context arguments on later calls are
                // ignored.
                if (instance == null) instance = new SingletonBroadcastReceiver(context);
            }
        }
        return instance;
    }

    private void setBroadcastRegistred(String key, boolean value) {
        listBroadcastRegistred.put(key, value);
    }

    /**
     * A key that was never registered reads as false, so unregisterBroadcast skips it.
     */
    private boolean getBroadcastRegistred(String key) {
        if (listBroadcastRegistred.containsKey(key)) {
            return listBroadcastRegistred.get(key);
        }

        return false;
    }

    /**
     * The first receiver stored under a key wins; later adds with the same key are silently
     * dropped.
     */
    public void addBroadcast(String key, BroadcastReceiver broadcast) {
        if (!this.listBroadcastReceiver.containsKey(key)) {
            this.listBroadcastReceiver.put(key, broadcast);
        }
    }

    private BroadcastReceiver getBroadcast(String key) {
        if (this.listBroadcastReceiver.containsKey(key)) {
            return this.listBroadcastReceiver.get(key);
        }

        return null;
    }

    public void registerBroadcast(String key, IntentFilter filter) {
        BroadcastReceiver broadcast = getBroadcast(key);

        // The flag stops the same receiver from being registered twice with the Context.
        if (broadcast != null && !getBroadcastRegistred(key)) {
            this.context.registerReceiver(broadcast, filter);
            this.setBroadcastRegistred(key, true);
        }
    }

    public void unregisterBroadcast(String key) {
        BroadcastReceiver broadcast = getBroadcast(key);

        // The flag is cleared in finally, so the entry reads as unregistered even when the
        // framework throws because the receiver was not registered.
        if (broadcast != null && getBroadcastRegistred(key)) {
            try {
                this.context.unregisterReceiver(broadcast);
            } catch (IllegalArgumentException e) {
                Log.e("HOME_LOCK_APP", e.getMessage());
            } finally {
                this.setBroadcastRegistred(key, false);
            }
        }
    }
}
