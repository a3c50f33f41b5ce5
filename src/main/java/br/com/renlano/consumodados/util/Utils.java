/*
 * Static helpers that read the device IMEI and build Calendar values for today, tomorrow or
 * yesterday at a given hour, minute and second, with milliseconds set to zero. The tomorrow and
 * yesterday variants start from the today value and shift the day of month by one.
 */
package br.com.renlano.consumodados.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.util.Calendar;

@SuppressWarnings("MissingPermission")
public class Utils {

    /**
     * Uses getImei on API 26 and above and getDeviceId below that. Both need phone-state
     * permission, whose lint warning is suppressed on the class.
     */
    public static String getIMEINumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = telephonyManager.getImei();
        } else {
            imei = telephonyManager.getDeviceId();
        }

        return imei;
    }

    public static Calendar getDayActual(Context context) {
        return getDayActual(context, 0, 0, 0);
    }

    /**
     * Both branches end by setting HOUR_OF_DAY, which is set after AM_PM and so decides the half
     * of the day. hora is therefore read on a 0–23 scale whatever the 12/24-hour setting: hora 23
     * gives 23:00 either way.
     */
    public static Calendar getDayActual(Context context, int hora, int min, int segundos) {
        Calendar calendar = Calendar.getInstance();
        if (DateFormat.is24HourFormat(context)) {
            calendar.set(Calendar.HOUR_OF_DAY, hora);
        } else {
            calendar.set(Calendar.AM_PM, Calendar.AM);
            calendar.set(Calendar.HOUR_OF_DAY, hora);
        }
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, segundos);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar getDayTomorrow(Context context) {
        return getDayTomorrow(context, 0, 0, 0);
    }

    public static Calendar getDayTomorrow(Context context, int hora, int min, int segundos) {
        Calendar calendar = getDayActual(context, hora, min, segundos);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    public static Calendar getDayYesterday(Context context) {
        return getDayYesterday(context, 0, 0, 0);
    }

    /**
     * add rolls the month and year, so on the first day of a month this gives the last day of the
     * previous month at the given time.
     */
    public static Calendar getDayYesterday(Context context, int hora, int min, int segundos) {
        Calendar calendar = getDayActual(context, hora, min, segundos);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }

}
