package br.com.renlano.homelockapp.utils

import android.os.Build

/**
 * Classe usada para verificar a compatibilidade do Android com alguma API específica.
 * Utilizado para evitar ifs de decisão na aplicação, além de facilitar a configuração de novos dispositivos,
 * pois em apenas um local será necessário configurar.
 */
object KtCompatibilityVersion {
    /**
     * verifica se a versão do android é bigger que o code.
     */
    fun isBigger(versionCode: Int) : Boolean {
        return Build.VERSION.SDK_INT > versionCode
    }

    /**
     * verifica se a versão do android é bigger ou equal que o code.
     */
    fun isBiggerOrEqual(versionCode: Int) : Boolean {
        return Build.VERSION.SDK_INT >= versionCode
    }

    /**
     * verifica se a versão do android é smaller que o code.
     */
    fun isSmaller(versionCode: Int) : Boolean {
        // Strict comparison: on API 26 itself isSmaller(26) is false, so that version takes the
        // newer branch.
        return Build.VERSION.SDK_INT < versionCode
    }
}
