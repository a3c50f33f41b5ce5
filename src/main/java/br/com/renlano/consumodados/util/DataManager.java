/*
 * Static helpers that keep two values in the "DataManager" preferences file: a worker date as text
 * and a last-run timestamp as a long. Each setter commits synchronously.
 */
package br.com.renlano.consumodados.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataManager {

    public static void setWorkerDate(Context context, String date) {
        context.getSharedPreferences("DataManager", Context.MODE_PRIVATE).edit().putString("setWorkerDate", date).commit();
    }

    /**
     * With no value stored, today's date is returned in the same form getCurrentDate builds.
     */
    public static String getWorkerDate(Context context) {
        return context.getSharedPreferences("DataManager", Context.MODE_PRIVATE).getString("setWorkerDate", getCurrentDate());
    }

    /**
     * Two-digit day and month, then a four-digit year, separated by slashes, using the default
     * time zone.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = Calendar.getInstance().getTime();
        return sdf.format(date);
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public static void setLastExecutationMarsmallowDate(Context context, Long date) {
        context.getSharedPreferences("DataManager", Context.MODE_PRIVATE).edit().putLong("setLastExecutationMarsmallowDate", date).commit();
    }

    /**
     * Reads as 0 when never set.
     */
    public static Long getLastExecutationMarsmallowDate(Context context) {
        return context.getSharedPreferences("DataManager", Context.MODE_PRIVATE).getLong("setLastExecutationMarsmallowDate", 0);
    }

}
