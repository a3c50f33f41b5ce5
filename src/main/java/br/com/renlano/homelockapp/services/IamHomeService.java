/*
 * Once a second, a background thread checks whether this app is the default home app and calls
 * HomeUtils' reset-launcher action when it is not. onStartCommand sets the loop flag and starts
 * the thread only once. onDestroy clears the flag, so the loop ends after its current sleep and
 * the thread then calls stopSelf.
 */
package br.com.renlano.homelockapp.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.renlano.homelockapp.utils.HomeUtils;
import br.com.renlano.homelockapp.utils.Utils;

public class IamHomeService extends AbstractService implements Runnable {

    private Context mContextWrapper;

    private Thread mThread;

    /**
     * Volatile so the worker thread sees the false written by onDestroy and leaves its loop.
     */
    private volatile boolean mDoForever;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start command, while a thread is created only when none exists yet.
        mDoForever = true;
        mContextWrapper = this;

        if (mThread == null) {
            Log.i(getClass().getName(), "IamHomeService > Start");

            mThread = new Thread(this);
            mThread.start();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(getClass().getName(), "IamHomeService > Destroy");
        mDoForever = false;
        mThread = null;
    }

    @Override
    public void run() {
        while (mDoForever) {
            Thread.yield();

            Log.i(getClass().getName(), "Verificando se sou home....");
            if (!Utils.isHomeApp(this)) {
                Log.i(getClass().getName(), "Não sou home");

                // Runs on the worker thread, once per loop pass, for as long as the app is not
                // home.
                HomeUtils.getInstance(mContextWrapper).onClickResetLaucher();
            } else {
                Log.i(getClass().getName(), "Sou home");
            }

            // wait for 1 second and then loop again
            sleep(1000);
        }

        stopSelf();
    }

    private void sleep(long milli) {
        try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
            // Restores the interrupt flag; the loop still continues while mDoForever is true.
            Thread.currentThread().interrupt();
        }
    }
}
