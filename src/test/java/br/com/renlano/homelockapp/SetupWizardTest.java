/*
 * Robolectric tests of the first-run wizard, from InitializeActivity through
 * ConfPermissionActivity, ConfHomeActivity, ConfDrawOverlaysActivity, ConfUsageStatsActivity and
 * ConfPasswordActivity to MainActivity. The full-run test chains the steps with follow and checks
 * what each skip or grant stores. The other tests build one step alone and drive its buttons, the
 * permission callback and the results from system settings. The static helpers type and
 * assertError are reused by SettingsTest.
 */
package br.com.renlano.homelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;

import br.com.renlano.homelockapp.activity.InitializeActivity;
import br.com.renlano.homelockapp.activity.MainActivity;
import br.com.renlano.homelockapp.activity.conf.ConfDrawOverlaysActivity;
import br.com.renlano.homelockapp.activity.conf.ConfHomeActivity;
import br.com.renlano.homelockapp.activity.conf.ConfPasswordActivity;
import br.com.renlano.homelockapp.activity.conf.ConfPermissionActivity;
import br.com.renlano.homelockapp.activity.conf.ConfUsageStatsActivity;
import br.com.renlano.homelockapp.activity.conf.FakeHomeLauncherActivity;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.model.Usuario;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

public class SetupWizardTest extends AppTestBase {

    /**
     * The permission step must request exactly these permissions, in this order, because the test
     * compares them as lists.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE};

    @Test
    public void wizardRunsFromTheLauncherToTheHomeScreen() {
        Robolectric.buildActivity(InitializeActivity.class).setup();
        ActivityController<ConfPermissionActivity> permission = follow(ConfPermissionActivity.class);
        // recreate runs the step through a configuration change; afterwards it must still start
        // nothing until the permissions are granted.
        permission.recreate(); // the screen is turned
        ConfPermissionActivity permissionStep = permission.get();
        assertNull("stays until the permissions are granted", nextActivity());

        permissionStep.findViewById(R.id.btnOk).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissionStep).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // The shadow grants the permissions, and the callback gets an int array of zeros, each
        // equal to PERMISSION_GRANTED. A pause and resume cycle then runs before the home step is
        // expected.
        shadowOf(app).grantPermissions(PERMISSIONS);
        permissionStep.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[PERMISSIONS.length]);
        permission.pause().resume();

        notHome();
        ConfHomeActivity homeStep = follow(ConfHomeActivity.class).get();
        // Skipping the home step with btnPular stores KEY_CONF_IGNORE_HOME and leaves force-home
        // off.
        homeStep.findViewById(R.id.btnPular).performClick();
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_IGNORE_HOME"));
        assertFalse(Configuracao.loadConfiguracao().isForceHomeApp());

        ConfDrawOverlaysActivity overlayStep = follow(ConfDrawOverlaysActivity.class).get();
        overlayStep.findViewById(R.id.btnPular).performClick();
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_IGNORE_DRAW_OVERLAY"));

        // usage access is granted here, so that step moves on by itself
        follow(ConfUsageStatsActivity.class);
        ConfPasswordActivity passwordStep = follow(ConfPasswordActivity.class).get();
        // Two matching passwords of eight characters pass the checks that
        // passwordStepRejectsEmptyShortAndMismatchedPasswords exercises, so the Usuario is saved
        // and MainActivity follows.
        type(passwordStep, R.id.editTextSenha, "segredo1");
        type(passwordStep, R.id.editTextConfirmarSenha, "segredo1");
        passwordStep.findViewById(R.id.btnCriar).performClick();

        assertEquals("segredo1", Usuario.loadUsuario().getSenha());
        follow(MainActivity.class);
    }

    @Test
    public void secondOkOnThePermissionStepWaitsForTheOpenRequest() {
        ConfPermissionActivity permissionStep = Robolectric.buildActivity(ConfPermissionActivity.class).setup().get();
        // The button is pressed twice; if the second press starts no request, open is the same
        // object as first.
        permissionStep.findViewById(R.id.btnOk).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(permissionStep).getLastRequestedPermission();
        permissionStep.findViewById(R.id.btnOk).performClick();
        ShadowActivity.PermissionsRequest open = shadowOf(permissionStep).getLastRequestedPermission();

        // the system answers the interrupted request empty
        permissionStep.onRequestPermissionsResult(first.requestCode, new String[0], new int[0]);
        // The empty answer to the first request must not make the step ask again, so the last
        // recorded request stays the one found after the second press.
        assertSame("no new request", open, shadowOf(permissionStep).getLastRequestedPermission());
    }

    @Test
    public void permissionStepExitsWithSair() {
        ConfPermissionActivity permissionStep = Robolectric.buildActivity(ConfPermissionActivity.class).setup().get();
        // btnSair finishes the permission step on its own.
        permissionStep.findViewById(R.id.btnSair).performClick();
        assertTrue(permissionStep.isFinishing());
    }

    @Test
    public void homeStepAsksForTheLauncherAndMovesOnOnceHome() {
        notHome();
        ActivityController<ConfHomeActivity> controller = Robolectric.buildActivity(ConfHomeActivity.class).setup();
        // Accepting starts a home-category chooser and disables the FakeHomeLauncherActivity
        // component.
        controller.get().findViewById(R.id.btnAceitar).performClick();

        Intent chooser = nextActivity();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        PackageManager packageManager = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packageManager.getComponentEnabledSetting(new ComponentName(app, FakeHomeLauncherActivity.class)));

        // the chooser enabled the home entry again; back from it, this app is home
        controller.pause().resume();
        // Back on resume, the step records force-home and moves on to the overlay step.
        assertTrue(Configuracao.loadConfiguracao().isForceHomeApp());
        follow(ConfDrawOverlaysActivity.class);
    }

    @Test
    public void overlayAndUsageStepsAskTheSystemSettingsAndMoveOnOnceGranted() {
        ConfDrawOverlaysActivity overlayStep = Robolectric.buildActivity(ConfDrawOverlaysActivity.class).setup().get();
        overlayStep.findViewById(R.id.btnAceitar).performClick();
        // getNextStartedActivityForResult hands back the request, so the test can answer it later
        // with receiveResult.
        ShadowActivity.IntentForResult ask = shadowOf(overlayStep).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // The overlay permission is granted before the result arrives, so the step sees it granted
        // when it gets the result and stores KEY_CONF_USE_DRAW_OVERLAY.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlayStep).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY"));

        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Usage access is set to ignored, so unlike in the full-run test the usage step waits for
        // btnAceitar.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ConfUsageStatsActivity usageStep = follow(ConfUsageStatsActivity.class).get();
        assertNull("stays without usage access", nextActivity());
        usageStep.findViewById(R.id.btnAceitar).performClick();
        ask = shadowOf(usageStep).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, ask.intent.getAction());
        // Access becomes allowed before the result is delivered, so the step stores
        // KEY_CONF_USE_USAGE_STATS and moves on to the password step.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(usageStep).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS"));
        follow(ConfPasswordActivity.class);
    }

    @Test
    public void passwordStepRejectsEmptyShortAndMismatchedPasswords() {
        ConfPasswordActivity passwordStep = Robolectric.buildActivity(ConfPasswordActivity.class).setup().get();

        // Both fields empty gives campo_obrigatorio on the first field.
        passwordStep.findViewById(R.id.btnCriar).performClick();
        assertError(passwordStep, R.id.textInputLayoutSenha, R.string.campo_obrigatorio);

        // Five matching characters fail the six-character minimum, with the error again on the
        // first field.
        type(passwordStep, R.id.editTextSenha, "abc12");
        type(passwordStep, R.id.editTextConfirmarSenha, "abc12");
        passwordStep.findViewById(R.id.btnCriar).performClick();
        assertError(passwordStep, R.id.textInputLayoutSenha, R.string.campo_minimo_6_caracteres);

        // Valid but different passwords put the error on the confirmation layout instead.
        type(passwordStep, R.id.editTextSenha, "segredo1");
        type(passwordStep, R.id.editTextConfirmarSenha, "segredo2");
        passwordStep.findViewById(R.id.btnCriar).performClick();
        assertError(passwordStep, R.id.textInputConfirmarSenha, R.string.activity_conf_password_senhas_nao_conferem);

        // After all three rejections, no Usuario is stored and no activity is started.
        assertNull(Usuario.loadUsuario());
        assertNull(nextActivity());
    }

    /**
     * Replaces the field's text; the id must name an EditText, or the cast throws.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void assertError(android.app.Activity activity, int layout, int message) {
        // getError can return null; String.valueOf turns that into the text "null", so a missing
        // error fails the comparison instead of throwing.
        assertEquals(activity.getString(message), String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError()));
    }
}
