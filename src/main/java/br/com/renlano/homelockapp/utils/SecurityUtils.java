package br.com.renlano.homelockapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The provisional access key: a seed and a password drawn at random, kept with their access level
 * in the app's preferences until the key is restarted or its time is up.
 */
public class SecurityUtils {

    private static final String PREFERENCES = "br.com.renlano.homelockapp.SecurityUtils";
    private static final String KEY_SEMENTE = "SEMENTE";
    private static final String KEY_SENHA = "SENHA";
    private static final String KEY_DATA_HORA_LIMITE = "DATA_HORA_LIMITE";
    private static final String KEY_NIVEL = "NIVEL";

    private static SecurityUtils mInstance;

    private final SharedPreferences mPreferences;
    private final SecureRandom mRandom = new SecureRandom();

    private SecurityUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized SecurityUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SecurityUtils(context);
        }
        return mInstance;
    }

    public String getRandomSeed() {
        return mPreferences.getString(KEY_SEMENTE, null);
    }

    /**
     * Returns the kept password, or draws a new seed and password for the level when there is
     * none or its time is up.
     */
    public String getRandomPassGenerated(int nivel) {
        if (isResetSenha()) {
            mPreferences.edit()
                    .putString(KEY_SEMENTE, sortear())
                    .putString(KEY_SENHA, sortear())
                    .putInt(KEY_NIVEL, nivel)
                    .remove(KEY_DATA_HORA_LIMITE)
                    .commit();
        }
        return mPreferences.getString(KEY_SENHA, null);
    }

    public boolean validatePass(String key) {
        return !isResetSenha() && key.equals(mPreferences.getString(KEY_SENHA, null));
    }

    /**
     * Sets the key's end time, minutos from now, unless the kept key already has one.
     */
    public void setDataHoraLimiteTrocaSenha(int minutos) {
        if (!mPreferences.contains(KEY_DATA_HORA_LIMITE)) {
            mPreferences.edit().putLong(KEY_DATA_HORA_LIMITE, System.currentTimeMillis() + minutos * 60_000L).commit();
        }
    }

    /**
     * Milliseconds until the key's end time; 0 without one, negative once it has passed.
     */
    public long getTempoRestanteTrocaSenha() {
        long limite = mPreferences.getLong(KEY_DATA_HORA_LIMITE, 0);
        return limite == 0 ? 0 : limite - System.currentTimeMillis();
    }

    public void reiniciarSenha() {
        mPreferences.edit().remove(KEY_SEMENTE).remove(KEY_SENHA).remove(KEY_DATA_HORA_LIMITE).commit();
    }

    /**
     * True when no key is kept or its time is up.
     */
    public boolean isResetSenha() {
        return !mPreferences.contains(KEY_SENHA)
                || (mPreferences.contains(KEY_DATA_HORA_LIMITE) && getTempoRestanteTrocaSenha() <= 0);
    }

    public int getNivelSelecionado() {
        return mPreferences.getInt(KEY_NIVEL, 1);
    }

    public void setNivelSelecionado(int nivel) {
        mPreferences.edit().putInt(KEY_NIVEL, nivel).commit();
    }

    private String sortear() {
        return String.format(Locale.ROOT, "%06d", mRandom.nextInt(1_000_000));
    }
}
