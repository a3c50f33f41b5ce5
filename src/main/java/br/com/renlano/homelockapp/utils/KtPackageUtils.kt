package br.com.renlano.homelockapp.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import br.com.renlano.homelockapp.R
import br.com.renlano.homelockapp.model.Aplicativo

/**
 * Classe util para problemas relacionados ao pacote.
 */
object KtPackageUtils {

    /**
     * Obtem o nome do aplicativo do pacote.
     */
    fun getApplicationName(context: Context, packageName: String): String {
        // Stays an empty string when the package is not installed, so callers get "" rather than
        // an exception.
        var appName : String = ""
        try {
            val ai = context.packageManager.getApplicationInfo(packageName, 0)
            appName = context.packageManager.getApplicationLabel(ai).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("HOME_LOCK_APP", e.message, e)
        }

        return appName
    }

    fun getApplicationIcon(context: Context, packageName: String): Drawable {
        var appIcon: Drawable?
        try {
            val ai = context.packageManager.getApplicationInfo(packageName, 0)
            appIcon = context.packageManager.getApplicationIcon(ai)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("HOME_LOCK_APP", e.message, e)
            // A package that is not found shows this app's launcher icon instead.
            appIcon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
        }

        // Throws if the fallback drawable also comes back null.
        return appIcon!!
    }

    /**
     * Retorna TRUE se o packageinfo for do pacote informado.
     */
    fun isMyPackage(pkgInfo: PackageInfo, pkgName: String): Boolean {
        return pkgInfo.packageName == pkgName
    }

    /**
     * Verifica se o package info esta na lista de aplicativos instalados.
     *
     * Nota: A comparação é feita apenas via packageName.
     */
    fun isInstalledPackage(listaAplicativoInstado: ArrayList<Aplicativo>, pkgInfo: PackageInfo): Boolean {
        // Linear scan comparing packageName only; an empty list gives false.
        for (aplicativo in listaAplicativoInstado) {
            if (pkgInfo.packageName == aplicativo.packageName) {
                return true
            }
        }

        return false
    }
}
