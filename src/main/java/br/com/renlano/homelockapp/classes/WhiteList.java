/*
 * Holds a fixed set of package names, plus one activity class name, in a static map where each key
 * maps to itself and which is filled once when the class loads. getWhiteList hands out that same
 * map and showHashMap logs its entries. The private constructor keeps the class from being
 * instantiated.
 */
package br.com.renlano.homelockapp.classes;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WhiteList {

    /**
     * Static and shared across the process; final fixes only the reference, so the map's contents
     * can still change.
     */
    private final static HashMap<String, String> whiteLists = new HashMap<>();

    static {

        whiteLists.put("br.com.renlano.homelockapp", "br.com.renlano.homelockapp");
        whiteLists.put("com.sec.android.app.camera.Camera", "com.sec.android.app.camera.Camera");
        whiteLists.put("com.sec.android.app.camera", "com.sec.android.app.camera");
        whiteLists.put("com.lge.camera", "com.lge.camera");
        whiteLists.put("com.motorola.camera", "com.motorola.camera");
        whiteLists.put("com.android.packageinstaller", "com.android.packageinstaller");
        whiteLists.put("com.google.android.packageinstaller", "com.google.android.packageinstaller");
        whiteLists.put("android", "android");
        whiteLists.put("com.android.incallui", "com.android.incallui");
        whiteLists.put("com.android.dialer", "com.android.dialer");
        whiteLists.put("com.hancom.androidpc.appwidget", "com.hancom.androidpc.appwidget");
        whiteLists.put("com.dropbox.android", "com.dropbox.android");
        whiteLists.put("com.google.android.apps.docs", "com.google.android.apps.docs");
        whiteLists.put("com.adobe.reader", "com.adobe.reader");
        whiteLists.put("com.google.android.apps.pdfviewer", "com.google.android.apps.pdfviewer");
        whiteLists.put("com.android.vending", "com.android.vending");
        whiteLists.put("com.android.settings.bluetooth", "com.android.settings.bluetooth");
        whiteLists.put("com.google.android.apps.maps", "com.google.android.apps.maps");
        whiteLists.put("com.motorola.cameraone", "com.motorola.cameraone");
        whiteLists.put("br.com.renlano.moividaudt", "br.com.renlano.moividaudt");
    }

    private WhiteList() {
    }

    public static Map<String, String> getWhiteList() {
        // Returns the live map, not a copy, so any change a caller makes is seen by every later
        // caller.
        return whiteLists;
    }

    public static void showHashMap() {
        // HashMap iteration order is unspecified, so the log lines need not follow the insertion
        // order above.
        for (Map.Entry<String, String> entry : whiteLists.entrySet()) {
            Log.i("LOCK_SCREEN_SERVICE", "CHAVE: " + entry.getKey() + " VALUE: " + entry.getValue());
        }
    }
}
