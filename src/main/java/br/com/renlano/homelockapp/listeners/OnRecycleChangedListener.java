/*
 * Callbacks telling a listener whether a list now holds items or none.
 */
package br.com.renlano.homelockapp.listeners;

public interface OnRecycleChangedListener {
    void hasItem();
    void onEmpty();
}
