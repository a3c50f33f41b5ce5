/*
 * Runs the app's one-time setup when the process is created. onCreate publishes the static
 * instance, creates the package-change receiver and calls initApplication, which, guarded by
 * mPerformedStartServices, builds the permission list, configures the database, starts the
 * SecurityAdmin services, registers the package and date/time receivers and starts
 * ObterIDFAService. The permission manager is built first, since ManagerPermission.getInstance
 * returns null before its build runs. Other code reaches the running app through getInstance,
 * which stays null until onCreate. It also exposes the version name, version code and a device
 * identifier.
 */
package br.com.renlano.homelockapp.nucleo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.manager.ManagerPermission;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.model.Usuario;
import br.com.renlano.homelockapp.receivers.AppChangeReceiver;
import br.com.renlano.homelockapp.receivers.DateTimeChangedReceiver;
import br.com.renlano.homelockapp.receivers.SingletonBroadcastReceiver;
import br.com.renlano.homelockapp.services.ObterIDFAService;
import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;
import br.com.renlano.homelockapp.utils.KtGlobalPreferences;

import com.orm.gs.SugarMultiDatabase;

public class StartApplication extends MultiDexApplication {
    public static final String TAG_DEBUG = "HOME_LOCK_APP";
    private static final String INTENT_CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static StartApplication mInstance;
    /**
     * True once initApplication has started, so later calls do nothing; onCreate resets it to
     * false just before the first call.
     */
    protected boolean mPerformedStartServices;
    /**
     * Created in onCreate before initApplication registers it (on M or later only), and
     * unregistered in onTerminate.
     */
    private BroadcastReceiver mAppChangeReceiver;

    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override public void onCreate() {
        super.onCreate();
        Log.i(TAG_DEBUG, "StartApplication - onCreate");
        // Published before initApplication runs, so getInstance is non-null during all later
        // setup.
        setInstance(this);

        mPerformedStartServices = false;
        mAppChangeReceiver = new AppChangeReceiver();


        initApplication();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i(TAG_DEBUG, "StartApplication - onTerminate");
        unregisterAppChangeBroadcast();
    }

    /**
     * Inicializa o gerenciador de permissoes.
     */
    private void initManagerPermissions () {
        // build stores this manager as the static instance that ManagerPermission.getInstance
        // returns; the five permissions listed here are the ones later checked and requested.
        new ManagerPermission.Builder()
                .setPermissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE
                )
                .build();
    }

    /**
     * Inicializa az configurações de base de dados.
     */
    private void initDatabase () {
        // Configures the HOMELOCKAPP database named by the models' DefineDatabase annotation,
        // before the model queries below run.
        new SugarMultiDatabase.Builder()
                .setContext(this)
                .setDatabases("HOMELOCKAPP")
                .build();

        // Counts on Aplicativo and Usuario run here and their results are discarded.
        Aplicativo.count(Aplicativo.class);
        Usuario.count(Usuario.class);
    }

    /**
     * Inicia o serviço de monitoramento de dados do usuário
     */
    public void initMonitoradorDados () {
        SecurityAdmin.getInstance(this).startMonitoradorDados();
    }

    /**
     * Inicia o serviço IamHome
     */
    private void initServiceIamHome () {
        SecurityAdmin.getInstance(this).startServiceIamHome();
    }

    /**
     * Registra o receiver de alteração de aplicativos.
     */
    private void registerAppChangeBroadcastForNougat  () {
        // Matches package add, replace, remove, change and install broadcasts; the "package" data
        // scheme is needed because these intents carry a package URI.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");

        intentFilter.addCategory(INTENT_CATEGORY_DEFAULT);

        // Below M the receiver is created but never registered.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.M)) {
            registerReceiver(mAppChangeReceiver, intentFilter);
        }

    }

    /**
     * Des-registra o receiver de alteração de aplicativos.
     */
    private void unregisterAppChangeBroadcast () {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, e.g. below M; that case is only logged.
            unregisterReceiver(mAppChangeReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG_DEBUG, e.getMessage(), e );
        }
    }

    /**
     * Registra broadcasts
     */
    private void initBroadcasts () {
        // The receiver is stored under the key DateTimeChangedReceiver, and that same key
        // registers it with the time, time zone and date filter.
        SingletonBroadcastReceiver sbr = SingletonBroadcastReceiver.getInstance(this);
        sbr.addBroadcast("DateTimeChangedReceiver", new DateTimeChangedReceiver());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addCategory(INTENT_CATEGORY_DEFAULT);

        sbr.registerBroadcast("DateTimeChangedReceiver", intentFilter);
    }

    /**
     * Checks if is performed start services.
     *
     * @return true, if is performed start services
     */
    public Boolean isPerformedStartServices () {
        return mPerformedStartServices;
    }

    /**
     * Sets the performed start services.
     *
     * @param performedStartServices the new performed start services
     */
    public void setPerformedStartServices (Boolean performedStartServices) {
        // Passing null throws NullPointerException when unboxed into the boolean field.
        mPerformedStartServices = performedStartServices;
    }

    /**
     * Inicia as configurações básicas do app e serviços
     */
    public void initApplication () {
        // Setup runs once per process; the flag is set before the steps, so a repeat call during
        // setup, or after a step throws, also returns early.
        if (mPerformedStartServices) {
            return;
        }

        mPerformedStartServices = true;

        initManagerPermissions();
        initDatabase();
        initServiceIamHome();
        initMonitoradorDados();
        registerAppChangeBroadcastForNougat();
        initBroadcasts();
        obterIdfa();
    }

    /**
     * Obtem o IDFA atualizado
     */
    private void obterIdfa() {
        Intent intent = new Intent(this, ObterIDFAService.class);
        // On O and later the service is started with startForegroundService, which requires the
        // service to call startForeground shortly after it starts.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Gets the single instance of StartApplication.
     *
     * @return single instance of StartApplication
     */
    public static StartApplication getInstance() {
        return mInstance;
    }

    /**
     * Sets the single instance of StartApplication.
     *
     * @param instance to be set
     */
    private static void setInstance(StartApplication instance) {
        StartApplication.mInstance = instance;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public String getVersion () {
        PackageManager manager = getPackageManager();
        // Stays null when there is no package manager or the lookup fails.
        String ret = null;
        if (manager != null) {
            try {
                ret = manager.getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignore) { }
        }
        return ret;
    }

    /**
     * Gets the version code.
     *
     * @return the version code
     */
    public int getVersionCode () {
        PackageManager manager = getPackageManager();
        // Defaults to 1 when the package manager is missing or the lookup fails.
        int ret = 1;
        if (manager != null) {
            try {
                ret = manager.getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignore) {}
        }
        return ret;
    }

    /**
     * Retorno do IMEI do aparelho.
     *
     * @return the imei
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei () {
        // verifica permissão para READ_PHONE_STATE
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without READ_PHONE_STATE an empty string comes back rather than an exception.
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Q and later read the preference IDENTIFICADOR_IDFA, with an empty string if it was never
        // stored; O to P use getImei, older versions getDeviceId.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.Q)) {
            return KtGlobalPreferences.Companion.getInstance(this).getString("IDENTIFICADOR_IDFA", "");
        } else
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            return telephonyManager.getImei();
        }

        return telephonyManager.getDeviceId();
    }
}
