/*
 * Process-wide singleton that starts and stops the app's two services and the data-usage monitor
 * for the rest of the app. Lock-screen and IamHome starts use startForegroundService from Android
 * O and startService before it. IamHome is tied to the force-home setting in Configuracao, and the
 * lock-screen restart to the usage-stats setting in KtConfiguracaoAppHelper.
 */
package br.com.renlano.homelockapp.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import br.com.renlano.consumodados.nucleo.StartConnectionMonitor;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.services.IamHomeService;
import br.com.renlano.homelockapp.services.LockScreenService;
import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;
import br.com.renlano.homelockapp.utils.KtConfiguracaoAppHelper;

public class SecurityAdmin {

    private Context mContext = null;
    /**
     * Created by the first getInstance and kept for the life of the process; later calls return
     * this object with the first caller's Context and ignore the one they pass.
     */
    private static SecurityAdmin instance;
    private boolean mServiceLockScreeenRunning= false;
    private boolean mServiceIAmHomeRunning = false;

    private SecurityAdmin(Context context) {
        mContext = context;
    }

    public static synchronized SecurityAdmin getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityAdmin(context);
        }
        return instance;
    }

    public void startServiceLockScreen(){
        Log.i("LockScreenService", "Iniciando LockScreenService");
        Intent serviceIntent = new Intent(mContext, LockScreenService.class);
        // From Android O a service started this way must call startForeground soon after starting,
        // or the system stops it with an error.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            mContext.startForegroundService(serviceIntent);
        } else {
            mContext.startService(serviceIntent);
        }
    }

    public void stopServiceLockScreen(){
        Log.i("LockScreenService", "Parando LockScreenService");
        Intent serviceIntent = new Intent(mContext, LockScreenService.class);
        mContext.stopService(serviceIntent);
    }

    /**
     * Restarts only when usage stats are enabled; otherwise the service is left as it is, running
     * or not.
     */
    public void restartServiceLockScreen(){
        if (KtConfiguracaoAppHelper.Companion.getInstance(mContext).isEnableUsageStats()) {
            stopServiceLockScreen();
            startServiceLockScreen();
        }
    }

    public void startServiceIamHome(){
        // With force-home off the call stops any running instance instead, so it can be called at
        // any time to bring the service in line with the setting.
        if (!Configuracao.loadConfiguracao().isForceHomeApp()){
            stopServiceIamHome();
            return;
        }

        Intent serviceIntent = new Intent(mContext, IamHomeService.class);
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            mContext.startForegroundService(serviceIntent);
        } else {
            mContext.startService(serviceIntent);
        }
    }

    public void stopServiceIamHome(){
        Intent serviceIntent = new Intent(mContext, IamHomeService.class);
        mContext.stopService(serviceIntent);
    }

    /**
     * Both monitor calls go to the StartConnectionMonitor singleton with this object's stored
     * Context.
     */
    public void startMonitoradorDados(){
        StartConnectionMonitor.getInstance(mContext).start();
    }

    public void stopMonitoradorDados(){
        StartConnectionMonitor.getInstance(mContext).stop();
    }

}
