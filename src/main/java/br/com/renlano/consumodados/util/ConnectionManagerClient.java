/*
 * Wraps the system ConnectivityManager to report NetworkInfo for mobile and Wi-Fi. One lazily
 * created instance is shared. Later getInstance calls replace the stored context, but the
 * ConnectivityManager remains the one obtained from the first context.
 */
package br.com.renlano.consumodados.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionManagerClient {

    /** ConnectionManager **/
    private ConnectivityManager mConnectivityManager;
    private Context mContext;

    private static ConnectionManagerClient mInstance;


    public ConnectionManagerClient(Context context) {
        setContext(context);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ConnectionManagerClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConnectionManagerClient(context);
        } else {
            mInstance.setContext(context);
        }
        return mInstance;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * getNetworkInfo returns null when the device does not support the requested network type, so
     * callers check for null.
     */
    public NetworkInfo get3GState() {
        return mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Same null case as the mobile query, for TYPE_WIFI.
     */
    public NetworkInfo getWifiState() {
        return mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * True when either mobile or Wi-Fi reports connected; a type the device lacks is not.
     */
    public boolean hasConnection() {
        NetworkInfo mobile = get3GState();
        NetworkInfo wifi = getWifiState();
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

}
