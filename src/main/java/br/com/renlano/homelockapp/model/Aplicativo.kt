package br.com.renlano.homelockapp.model

import br.com.renlano.homelockapp.interfaces.SelectableObject
import com.orm.gs.SugarRecord

/**
 * Modelo de dados que representa um aplicativo.
 */
class Aplicativo(var appName: String, var packageName: String) : SelectableObject<Aplicativo>() {

    constructor() : this("", "")

    @get:JvmName("isExcluir")
    var excluir : Boolean? = false

    override fun toString(): String {
        return appName + packageName
    }

    companion object {
        /**
         * Returns the first stored Aplicativo whose PACKAGE_NAME matches, or null when no record or no
         * result list comes back.
         */
        @JvmStatic
        fun loadByPackage(packageName: String): Aplicativo? {
            val packages = SugarRecord.find(Aplicativo::class.java, "PACKAGE_NAME = ?", packageName) ?: return null
            return if (packages.isNotEmpty()) packages[0] else null
        }
    }
}
