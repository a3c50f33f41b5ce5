/*
 * Callbacks for a short and a long press of home.
 */
package br.com.renlano.homelockapp.listeners;

public interface OnHomePressedListener {

    void onHomePressed();
    void onHomeLongPressed();
}
