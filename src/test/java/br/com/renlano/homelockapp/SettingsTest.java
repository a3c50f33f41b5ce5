/*
 * Robolectric tests of the settings screens ConfiguracaoActivity and ConfiguracaoAppActivity and
 * of changing the password in ConfPasswordActivity. Each test opens a screen through open, which
 * passes an access level in PARAM_NIVEL_ACESSO and returns the PreferenceFragment in
 * android.R.id.content. It then taps preferences with click and checks the stored Usuario,
 * Configuracao and user options, the next started activity and the stopped services. The field and
 * error helpers come from SetupWizardTest.
 */
package br.com.renlano.homelockapp;

import static br.com.renlano.homelockapp.SetupWizardTest.assertError;
import static br.com.renlano.homelockapp.SetupWizardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import br.com.renlano.homelockapp.activity.ConfiguracaoActivity;
import br.com.renlano.homelockapp.activity.ConfiguracaoAppActivity;
import br.com.renlano.homelockapp.activity.InitializeActivity;
import br.com.renlano.homelockapp.activity.ListaAppLiberadoActivity;
import br.com.renlano.homelockapp.activity.conf.ConfInitializeActivity;
import br.com.renlano.homelockapp.activity.conf.ConfPasswordActivity;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.model.Usuario;
import br.com.renlano.homelockapp.services.IamHomeService;
import br.com.renlano.homelockapp.services.LockScreenService;
import br.com.renlano.homelockapp.utils.KtUserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTestBase {

    @Test
    public void accessLevelsDisableTheirOptions() {
        // Rows are access levels 0 to 2, and columns are key_alterar_senha,
        // key_pref_configuracao_app and key_pref_sair: level 1 disables all three, and level 2
        // keeps only the password change enabled.
        boolean[][] enabledByLevel = {{true, true, true}, {false, false, false}, {true, false, false}};
        for (int level = 0; level < 3; level++) {
            PreferenceFragment settings = open(ConfiguracaoActivity.class, level);
            assertEquals(enabledByLevel[level][0], settings.findPreference("key_alterar_senha").isEnabled());
            assertEquals(enabledByLevel[level][1], settings.findPreference("key_pref_configuracao_app").isEnabled());
            assertEquals(enabledByLevel[level][2], settings.findPreference("key_pref_sair").isEnabled());
        }
    }

    @Test
    public void changingThePasswordChecksTheCurrentOneExceptAtLevelTwo() {
        // A stored Usuario with a known password lets the test tell a rejected change from an
        // accepted one.
        new Usuario("segredo1").save();
        click(open(ConfiguracaoActivity.class, 0), "key_alterar_senha");
        ConfPasswordActivity change = follow(ConfPasswordActivity.class).get();
        // At level 0 the current-password field is visible and checked: a wrong current password
        // sets its error and leaves "segredo1" stored.
        assertEquals(View.VISIBLE, change.findViewById(R.id.textInputLayoutSenhaAtual).getVisibility());
        newPassword(change, "errada1", "segredo2");
        assertError(change, R.id.textInputLayoutSenhaAtual, R.string.activity_conf_password_senha_atual_nao_confere);
        assertEquals("segredo1", Usuario.loadUsuario().getSenha());
        // With the right current password, the new one replaces the old and the screen finishes.
        newPassword(change, "segredo1", "segredo2");
        assertEquals("segredo2", Usuario.loadUsuario().getSenha());
        assertTrue(change.isFinishing());

        click(open(ConfiguracaoActivity.class, 2), "key_alterar_senha");
        ConfPasswordActivity advanced = follow(ConfPasswordActivity.class).get();
        // At level 2 the field is GONE and no check is made, so an empty current password still
        // saves "segredo3".
        assertEquals(View.GONE, advanced.findViewById(R.id.textInputLayoutSenhaAtual).getVisibility());
        newPassword(advanced, "", "segredo3");
        assertEquals("segredo3", Usuario.loadUsuario().getSenha());
    }

    @Test
    public void listEntryOpensTheAllowedAppsAndBackReturnsToTheStart() {
        click(open(ConfiguracaoActivity.class, 0), "key_pref_lista_app_liberado");
        assertEquals(ListaAppLiberadoActivity.class.getName(), nextActivity().getComponent().getClassName());

        ConfiguracaoActivity settings = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        // Back, sent through onKeyDown, opens InitializeActivity and finishes the settings screen,
        // rather than only closing it.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(InitializeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void sairResetsTheOptionsAndLeavesToTheHomeApp() throws InterruptedException {
        // Both flags are turned on first, so the checks below can show sair turning them off.
        options().setConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS", true);
        Configuracao.loadConfiguracao().setForceHomeApp(true);
        PreferenceFragment settings = open(ConfiguracaoActivity.class, 0);
        click(settings, "key_pref_sair");
        // The remaining checks run only once the activity is finishing.
        await(() -> settings.getActivity().isFinishing());

        // Leaving starts a home-category intent and turns usage stats off and KEY_CONF_IGNORE_HOME
        // on. It also clears force-home, logs the user out, disables ConfInitializeActivity and
        // clears the app's started-services flag.
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(options().isConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS"));
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_IGNORE_HOME"));
        assertFalse(Configuracao.loadConfiguracao().isForceHomeApp());
        assertFalse(KtUserHelper.Companion.getInstance(app).isUserLogged());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ConfInitializeActivity.class)));
        assertFalse(app.isPerformedStartServices());
    }

    @Test
    public void appSettingsShowTheRealStateAndStartOrStopTheServices() {
        Configuracao.loadConfiguracao().setForceHomeApp(true);
        options().setConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS", true);
        PreferenceFragment appSettings = open(ConfiguracaoAppActivity.class, 0);
        // Each key is paired with its expected checked state: force-home and usage stats were set
        // above, draw-overlay was not.
        String[] keys = {"key_home_app", "key_force_home_app", "key_draw_overlay", "key_usage_stats"};
        boolean[] shown = {true, true, false, true};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], shown[i], ((CheckBoxPreference) appSettings.findPreference(keys[i])).isChecked());
        }
        // Empties the stopped-service record, so that the list compared below holds only stops
        // caused by the clicks.
        stoppedServices();

        // Unchecking force-home clears it in Configuracao and sets KEY_CONF_FORCE_IGNORE_HOME.
        click(appSettings, "key_force_home_app");
        assertFalse(Configuracao.loadConfiguracao().isForceHomeApp());
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_FORCE_IGNORE_HOME"));
        click(appSettings, "key_usage_stats");
        assertFalse(options().isConfigurationOptionUser("KEY_CONF_USE_USAGE_STATS"));
        // Turning usage stats off stops IamHomeService and then LockScreenService; the list
        // comparison also checks that order.
        assertEquals(List.of(IamHomeService.class.getName(), LockScreenService.class.getName()), stoppedServices());

        click(appSettings, "key_home_app");
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_IGNORE_HOME"));
        // Checking draw-overlay stores the option and opens the system overlay-permission screen.
        click(appSettings, "key_draw_overlay");
        assertTrue(options().isConfigurationOptionUser("KEY_CONF_USE_DRAW_OVERLAY"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
    }

    /**
     * Builds and fully sets up the screen with the level extra, then looks up the fragment by the
     * content container id; a fragment of another type there makes the cast throw.
     */
    private PreferenceFragment open(Class<? extends Activity> screen, int level) {
        Intent intent = new Intent(app, screen).putExtra("PARAM_NIVEL_ACESSO", level);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks a preference as the settings list does. */
    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Preference.performClick(PreferenceScreen) is not public API, so it is called by
        // reflection with the fragment's own screen. It returns early for a disabled preference,
        // and for a CheckBoxPreference it toggles the checked state through the change listener.
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ClassParameter.from(PreferenceScreen.class, fragment.getPreferenceScreen()));
    }

    /**
     * Types the same new password into both the new and the confirmation fields, then presses
     * btnCriar; the current-password text is typed even when that field is GONE.
     */
    private static void newPassword(ConfPasswordActivity screen, String atual, String nova) {
        type(screen, R.id.editTextSenhaAtual, atual);
        type(screen, R.id.editTextSenha, nova);
        type(screen, R.id.editTextConfirmarSenha, nova);
        screen.findViewById(R.id.btnCriar).performClick();
    }

    private List<String> stoppedServices() {
        List<String> stopped = new ArrayList<>();
        // getNextStoppedService removes each record it returns, so the loop empties the record,
        // and a later call sees only newer stops.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getClassName());
        }
        return stopped;
    }
}
