package br.com.renlano.homelockapp.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import br.com.renlano.homelockapp.utils.KtCompatibilityVersion
import br.com.renlano.homelockapp.utils.KtGlobalPreferences
import br.com.renlano.homelockapp.utils.NotificationUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

/**
 * Service criado para obter o IDFA do device do usuário.
 *
 * Seu retorno é salvo nas global preferences.
 */
class ObterIDFAService : IntentService("Obtem IDFA Device")  {

    init {
        Log.i("HOME_LOCK_APP", "Começando o serviço para obter o IDFA")
    }

    override fun onHandleIntent(intent: Intent?) {
        Log.i("HOME_LOCK_APP", "Chamando onHandleIntent")

        // Below API 26 the ID is read directly; from 26 on the service runs in the foreground with
        // a notification while reading it.
        val idfa: String? = if (KtCompatibilityVersion.isSmaller(Build.VERSION_CODES.O)) {
            //Versão do android menor que 26, obtém o IDFA diretamente.
            getIDFA(this)
        } else {
            //Versão do android maior ou igual a 26, deve criar um notification icon para o usuário saber que algo está sendo feito pelo aplicativo.
            startForeground(NOTIFICATION_ID, NotificationUtils(this).createNotification().build())
            // The finally block removes the notification and leaves the foreground even if getIDFA
            // throws something it does not catch.
            try {
                getIDFA(this)
            } finally {
                //Remove o icone de notification e o foreground quando finalizar
                stopForeground(true)
            }
        }

        // A failed read leaves any IDFA saved earlier in the preferences unchanged.
        if(idfa == null) {
            Log.e("HOME_LOCK_APP", "Falha ao obter IDFA")
            return
        }

        Log.i("HOME_LOCK_APP", "IDFA obtido[$idfa]")
        KtGlobalPreferences.getInstance(this)?.setString("IDENTIFICADOR_IDFA", idfa)
    }

    private fun getIDFA(applicationContext: Context) : String? {
        Log.i("HOME_LOCK_APP", "Obtendo o IDFA")

        // IO and Play Services errors all yield null; any other exception reaches the caller.
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).id
        } catch (e: IOException) {
            Log.e("HOME_LOCK_APP", "Falha ao obter IDFA")
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("HOME_LOCK_APP", "Falha ao obter IDFA")
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e("HOME_LOCK_APP", "Falha ao obter IDFA")
        }

        return null
    }

    companion object {
        //Id da notificação exibida enquanto o serviço roda em foreground.
        const val NOTIFICATION_ID : Int = 36547822
    }
}
