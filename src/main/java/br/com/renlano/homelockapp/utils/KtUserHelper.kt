package br.com.renlano.homelockapp.utils

import android.content.Context

/**
 * Classe util para guardar se o usuário está logado.
 *
 */
class KtUserHelper private constructor(var mContext: Context){
    companion object {
        const val KEY_USER_LOGGED : String = "KEY_USER_LOGGED"

        private var mInstance: KtUserHelper? = null

        /**
         * Creates the single shared instance under a lock; the context from later calls is
         * ignored.
         */
        fun getInstance(context: Context): KtUserHelper? {
            synchronized(this) {
                if (mInstance == null) {
                    mInstance = KtUserHelper(context)

                }
            }
            return mInstance
        }
    }

    /**
     * Retorna TRUE caso o usuário esteja logado no homelock.
     */
    fun isUserLogged(): Boolean? {
        // Reads false until setUserLogged stores a value under KEY_USER_LOGGED.
        return KtGlobalPreferences.getInstance(mContext)?.getBoolean(KEY_USER_LOGGED, false)
    }

    /**
     * Realiza o setup se o usuário está logado ou nao
     */
    fun setUserLogged(p: Boolean){
        KtGlobalPreferences.getInstance(mContext)?.setBoolean(KEY_USER_LOGGED, p)
    }
}
