/*
 * A single test checks that the application object is the app's own StartApplication, and that
 * launching InitializeActivity at once starts ConfPermissionActivity. The class does not extend
 * AppTestBase, so no singletons are reset after it.
 */
package br.com.renlano.homelockapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.renlano.homelockapp.activity.InitializeActivity;
import br.com.renlano.homelockapp.activity.conf.ConfPermissionActivity;
import br.com.renlano.homelockapp.nucleo.StartApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensThePermissionStep() {
        // Confirms Robolectric created the app's own Application class, so its startup code has
        // run before the activity is built.
        assertEquals(StartApplication.class, RuntimeEnvironment.getApplication().getClass());
        InitializeActivity activity = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        // Reads the first intent this activity started while it went through setup.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Aberta: " + next.getComponent().getShortClassName());
        assertEquals(ConfPermissionActivity.class.getName(), next.getComponent().getClassName());
    }
}
