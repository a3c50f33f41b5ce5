package br.com.renlano.homelockapp.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen of the app with the flags and extras given to the Builder.
 */
public class NavigationUtils {

    private NavigationUtils() {
    }

    public static class Builder<T extends Context> {

        private final T mContext;
        private final Intent mIntent = new Intent();

        public Builder(T context) {
            mContext = context;
        }

        public Builder<T> setDestino(Class<?> destino) {
            mIntent.setClass(mContext, destino);
            return this;
        }

        public Builder<T> addFlag(int flag) {
            mIntent.addFlags(flag);
            return this;
        }

        public Builder<T> addExtraInt(String key, int value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public Builder<T> addBooleanExtra(String key, boolean value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public void perform() {
            mContext.startActivity(mIntent);
        }
    }
}
