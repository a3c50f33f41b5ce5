/*
 * An empty activity that adds no layout, state or behaviour.
 */
package br.com.renlano.homelockapp.activity.conf;

import android.app.Activity;

public class FakeHomeLauncherActivity extends Activity {
}
