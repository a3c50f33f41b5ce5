/*
 * Accepts a broadcast and takes no action, because onReceive's body is empty.
 */
package br.com.renlano.homelockapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
