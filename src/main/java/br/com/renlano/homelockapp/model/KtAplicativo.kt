package br.com.renlano.homelockapp.model

import br.com.renlano.homelockapp.interfaces.SelectableObject

/**
 * Modelo de dados que representa um aplicativo.
 */
class KtAplicativo(var appName: String, var packageName: String) : SelectableObject<Aplicativo>() {

    var excluir : Boolean = false

    override fun toString(): String {
        return appName + packageName
    }

    /**
     * Returns the first stored Aplicativo whose PACKAGE_NAME matches, or null when no record or no
     * result list comes back.
     */
    fun loadByPackage(packageName: String): Aplicativo? {
        val packages = Aplicativo.find(Aplicativo::class.java, "PACKAGE_NAME = ?", packageName) ?: return null
        return if (packages.isNotEmpty()) packages[0] else null
    }
}
