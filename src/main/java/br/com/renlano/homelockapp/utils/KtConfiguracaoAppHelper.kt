/*
 * Keeps the app's on/off configuration choices as booleans in KtGlobalPreferences, checks them
 * against runtime permissions, and can restart the app. A single instance is built lazily by
 * getInstance and every read or write goes through KtGlobalPreferences under the given key, so a
 * key never written reads as false. Each isEnable method returns true only when both its Utils
 * permission check and the stored user option agree. doRestart schedules the launch activity
 * before ending the current process.
 */
package br.com.renlano.homelockapp.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Process
import android.util.Log

/**
 * Classe util para guardar as configuracoes do app.
 *
 */
class KtConfiguracaoAppHelper private constructor(var mContext: Context){
    companion object{
        // Chaves das opcoes de configuracao do app.
        const val KEY_CONF_USE_USAGE_STATS : String = "KEY_CONF_USE_USAGE_STATS"
        const val KEY_CONF_IGNORE_USAGE_STATS : String = "KEY_CONF_IGNORE_USAGE_STATS"
        const val KEY_CONF_USE_DRAW_OVERLAY : String = "KEY_CONF_USE_DRAW_OVERLAY"
        const val KEY_CONF_IGNORE_DRAW_OVERLAY : String = "KEY_CONF_IGNORE_DRAW_OVERLAY"
        const val KEY_CONF_USE_HOME : String = "KEY_CONF_USE_HOME"
        const val KEY_CONF_IGNORE_HOME : String = "KEY_CONF_IGNORE_HOME"
        const val KEY_CONF_FORCE_IGNORE_HOME : String = "KEY_CONF_FORCE_IGNORE_HOME"
        const val PENDING_INTENT_ID : Int = 223344
        const val TIME_TRIGGER_ALARM : Int = 100

        private var mInstance : KtConfiguracaoAppHelper? = null

        /**
         * Only the first call's context is kept; later calls get that same instance whatever
         * context they pass, and the synchronized block stops two threads from building two
         * instances.
         */
        fun getInstance(context : Context) : KtConfiguracaoAppHelper? {
            synchronized(this) {
                if (mInstance == null) {
                    mInstance =  KtConfiguracaoAppHelper(context)
                }
            }
            return mInstance
        }

    }

    // Define se a configuracao ESTA ativa ou nao
    fun setConfigurationOptionUser(key: String, p : Boolean) {
        KtGlobalPreferences.getInstance(mContext)?.setBoolean(key, p)
    }

    // Retorna se a configuracao ESTA ativa ou nao
    fun isConfigurationOptionUser(key: String): Boolean? {
        return KtGlobalPreferences.getInstance(mContext)?.getBoolean(key, false)
    }

    fun isEnableDrawOverlay() : Boolean {
        if (Utils.checkCanDrawOverlaysPermission(mContext)) {
            // The stored option is read only after the permission check passes, so a stored true
            // without the permission still yields false.
            if (isConfigurationOptionUser(KEY_CONF_USE_DRAW_OVERLAY)!!)
            {
                return true
            }
        }

        return false
    }

    fun isEnableUsageStats() : Boolean  {
        if (Utils.checkUsageStatsPermission(mContext)) {
            if (isConfigurationOptionUser(KEY_CONF_USE_USAGE_STATS)!!)
            {
                return true
            }
        }

        return false
    }

    fun doRestart() {
        val startActivity = mContext.packageManager.getLaunchIntentForPackage(mContext.packageName)
        if (startActivity == null) {
            Log.e("HOME_LOCK_APP", "Was not able to restart application, mStartActivity null")
        } else {
            // The launch intent fires TIME_TRIGGER_ALARM ms after this process ends.
            val pendingIntent = PendingIntent.getActivity(mContext, PENDING_INTENT_ID, startActivity, PendingIntent.FLAG_CANCEL_CURRENT)
            val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC uses wall-clock time, so with TIME_TRIGGER_ALARM = 100 the launch is due 100 ms
            // from now; FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code
            // PENDING_INTENT_ID.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + TIME_TRIGGER_ALARM, pendingIntent)
            Log.i("HOME_LOCK_APP", "Restarting application in $TIME_TRIGGER_ALARM ms")
            // The alarm must be set before this call, since nothing in this process runs after it.
            Process.killProcess(Process.myPid())
        }
    }


}
