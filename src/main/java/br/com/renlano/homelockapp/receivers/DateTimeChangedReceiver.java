package br.com.renlano.homelockapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.renlano.homelockapp.utils.SecurityUtils;

/**
 * A change of clock, time zone or date restarts the provisional key, so moving the clock cannot
 * stretch its time.
 */
public class DateTimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SecurityUtils.getInstance(context).reiniciarSenha();
    }
}
