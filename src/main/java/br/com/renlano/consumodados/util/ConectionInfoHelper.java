/*
 * Tracks the device's connection type (0 none, 1 Wi-Fi, 2 3G) as a current and an old value in a
 * private SharedPreferences file. tryConnect asks ConnectionManagerClient for the mobile and Wi-Fi
 * state and, when one is connected, stores that type as both values. changeState moves the current
 * value into old before it writes a new current value. Both getters fall back to tryConnect when
 * no positive value is stored, so reading a state can also write preferences. getInstance shares
 * one instance and swaps in the new context each time, but mPreferences stays bound to the first
 * context.
 */
package br.com.renlano.consumodados.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.renlano.consumodados.receiver.ConnectionChangedReceiver;

public class ConectionInfoHelper {

    public static final int WITHOUT_CONNECTION = 0;
    public static final int CONNECTION_WIFI = 1;
    public static final int CONNECTION_3G = 2;

    /**
     * Indexed by the constants above; for example, DESC_CONNECTION[CONNECTION_WIFI] is "WiFi".
     */
    public static final String[] DESC_CONNECTION = {"Sem conexão", "WiFi", "3G"};

    /**
     * Preferencia referente aos dados de conexão
     **/
    private static final String CONEXAO_PREFERENCE = "br.com.renlano.core.conection";
    private static final String CURRENT_STATE = "br.com.renlano.core.conection.current";
    private static final String OLD_STATE = "br.com.renlano.core.conection.old";

    private SharedPreferences mPreferences;
    private Context mContext;

    private static ConectionInfoHelper mInstance;

    public ConectionInfoHelper(Context context) {
        setContext(context);
        mPreferences = getContext().getSharedPreferences(CONEXAO_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Mobile is checked before Wi-Fi, so with both up the result is 3G. A connected result is
     * stored as both current and old. With no connection, 0 is returned and nothing is stored. A
     * network the device lacks (null info) counts as not connected.
     */
    public int tryConnect() {
        Log.i(ConnectionChangedReceiver.TAG, "TENTANDO CONECTAR");
        NetworkInfo info = ConnectionManagerClient.getInstance(mContext).get3GState();
        NetworkInfo wifi = ConnectionManagerClient.getInstance(mContext).getWifiState();
        if (info != null && info.isConnected()) {
            startConnection(CONNECTION_3G);
            return CONNECTION_3G;
        }
        if (wifi != null && wifi.isConnected()) {
            startConnection(CONNECTION_WIFI);
            return CONNECTION_WIFI;
        }
        Log.i(ConnectionChangedReceiver.TAG, getClass().getSimpleName() + ": SEM CONEXAO COM A INTERNET.");
        return WITHOUT_CONNECTION;
    }

    /**
     * The current value is read before it is overwritten. Example: with current 1, changeState(2)
     * leaves old 1 and current 2. When nothing is stored yet, getCurrentState first runs
     * tryConnect, which stores both values.
     */
    public void changeState(int state) {
        setOldState(getCurrentState());
        setCurrentState(state);
    }

    public void startConnection(int state) {
        setCurrentState(state);
        setOldState(state);
    }

    /**
     * A stored 0, or a missing key, triggers tryConnect. A result of 0 therefore means no network
     * is connected right now.
     */
    public int getOldState() {
        return getState(OLD_STATE) > WITHOUT_CONNECTION ? getState(OLD_STATE) : tryConnect();
    }

    public int getCurrentState() {
        return getState(CURRENT_STATE) > WITHOUT_CONNECTION ? getState(CURRENT_STATE) : tryConnect();
    }

    public void setOldState(int state) {
        setState(OLD_STATE, state);
    }

    public void setCurrentState(int state) {
        setState(CURRENT_STATE, state);
    }

    /**
     * A missing key reads as WITHOUT_CONNECTION.
     */
    public int getState(String key) {
        return mPreferences.getInt(key, WITHOUT_CONNECTION);
    }

    /**
     * commit writes synchronously, so the value is saved before this returns.
     */
    public void setState(String key, int state) {
        mPreferences.edit().putInt(key, state).commit();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public static ConectionInfoHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConectionInfoHelper(context);
        } else {
            mInstance.setContext(context);
        }
        return mInstance;
    }

}
