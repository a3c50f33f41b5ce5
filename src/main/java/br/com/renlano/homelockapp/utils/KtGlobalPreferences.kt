/*
 * Wraps the app's default SharedPreferences in a single lazily built instance, giving typed get
 * and set pairs for strings, booleans and ints keyed by plain strings. Getters return the given
 * default when a key is missing, and setters use apply, which updates memory at once and writes to
 * disk in the background.
 */
package br.com.renlano.homelockapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager

/**
 * Util para guardar valores globais do usuário num SharedPreferences.
 */
class KtGlobalPreferences private constructor(context : Context) {

    companion object {
        private var mInstance : KtGlobalPreferences? = null

        fun getInstance(context : Context) : KtGlobalPreferences? {
            synchronized(this) {
                if (mInstance == null) {
                    mInstance =  KtGlobalPreferences(context)
                }
            }
            return mInstance
        }
    }

    init {
        Log.i("KOTLIN", "CHAMANDO INIT")
    }

    /**
     * Runs after the init block, since property initializers and init blocks execute in
     * declaration order, and it loads the preferences of the context passed to the first
     * getInstance call.
     */
    var mPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getString(key: String, defaultValue: String): String? {
        return mPreferences.getString(key, defaultValue)
    }

    fun setString(key: String, value: String) {
        mPreferences.edit().putString(key, value).apply()
    }

    /**
     * Retorna o valor booleano armazenado no shared preference.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mPreferences.getBoolean(key, defaultValue)
    }

    /**
     * Adiciona um valor booleano no shared preference.
     */
    fun setBoolean(key: String, value: Boolean) {
        mPreferences.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return mPreferences.getInt(key, defaultValue)
    }

    fun setInt(key: String, value: Int) {
        mPreferences.edit().putInt(key, value).apply()
    }


}
