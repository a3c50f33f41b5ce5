/*
 * Receives a broadcast and ignores it, because onReceive has an empty body.
 */
package br.com.renlano.homelockapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
