/*
 * Tests for AuthActivity, the login that leads to ConfiguracaoActivity. A stored password or a
 * provisional key opens settings, and opened pops that intent and returns its PARAM_NIVEL_ACESSO
 * extra, or -1 when it is missing. Empty, wrong, restarted and outdated keys must start nothing.
 * Typing and error checks reuse the static helpers of SetupWizardTest.
 */
package br.com.renlano.homelockapp;

import static br.com.renlano.homelockapp.SetupWizardTest.assertError;
import static br.com.renlano.homelockapp.SetupWizardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.renlano.homelockapp.activity.AuthActivity;
import br.com.renlano.homelockapp.activity.ConfiguracaoActivity;
import br.com.renlano.homelockapp.model.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class AuthTest extends AppTestBase {

    @Test
    public void storedPasswordOpensTheSettingsAtLevelZero() {
        // The stored password must open settings at level 0.
        new Usuario("segredo1").save();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        login(auth, "segredo1");
        assertEquals(0, opened());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void emptyAndWrongPasswordsShowTheirErrors() {
        new Usuario("segredo1").save();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();

        login(auth, "");
        assertError(auth, R.id.textInputLayoutSenha, R.string.activity_auth_error_senha_obrigatorio);
        login(auth, "errada1");
        assertError(auth, R.id.textInputLayoutSenha, R.string.activity_auth_error_senha_invalida);
        // After a wrong password the field is emptied, and neither failed attempt starts an
        // activity.
        assertEquals("", ((TextView) auth.findViewById(R.id.editTextSenha)).getText().toString());
        assertNull(nextActivity());
    }

    @Test
    public void provisionalKeyOpensTheSettingsAtTheChosenLevel() {
        // showKey opens the provisional-access menu item, which reveals the key generator.
        AuthActivity basic = showKey();
        View generator = basic.findViewById(R.id.componentKeyGenerator);
        assertEquals(View.VISIBLE, generator.getVisibility());
        assertEquals(6, text(basic, R.id.textViewSeed).length());
        // idleFor moves the looper clock 2 seconds forward so the countdown ticks. The shown
        // seconds must then be below 180 and above 170.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int segundos = Integer.parseInt(text(basic, R.id.textViewShowTime));
        assertTrue("countdown runs: " + segundos, segundos < 180 && segundos > 170);
        // Typing back the key the screen shows, at the default spinner entry, opens level 1.
        login(basic, text(basic, R.id.textViewContraSenha));
        assertEquals(1, opened());

        AuthActivity advanced = showKey();
        ((Spinner) advanced.findViewById(R.id.spinnerNivel)).setSelection(1);
        idle();
        String advancedKey = text(advanced, R.id.textViewContraSenha);
        login(advanced, advancedKey);
        assertEquals(2, opened());
    }

    @Test
    public void restartedOrClockChangedKeyNoLongerOpens() {
        AuthActivity auth = showKey();
        String first = text(auth, R.id.textViewContraSenha);
        // Restarting the key makes the key shown before it fail with the invalid-password error.
        auth.findViewById(R.id.imageViewRestartKey).performClick();
        login(auth, first);
        assertError(auth, R.id.textInputLayoutSenha, R.string.activity_auth_error_senha_invalida);

        String second = text(auth, R.id.textViewContraSenha);
        // The broadcast is delivered when the looper idles. After a time change even the current
        // key starts no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        login(auth, second);
        assertNull(nextActivity());
    }

    private AuthActivity showKey() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        shadowOf(auth).clickMenuItem(R.id.action_acesso_provisorio);
        idle();
        return auth;
    }

    /**
     * Types the password and taps Acessar. Any result or error is read by the caller.
     */
    private static void login(AuthActivity auth, String senha) {
        type(auth, R.id.editTextSenha, senha);
        auth.findViewById(R.id.buttonAcessar).performClick();
    }

    private static String text(AuthActivity auth, int id) {
        return ((TextView) auth.findViewById(id)).getText().toString();
    }

    /** The level the settings screen was opened with. */
    private int opened() {
        Intent settings = nextActivity();
        assertEquals(ConfiguracaoActivity.class.getName(), settings.getComponent().getClassName());
        return settings.getIntExtra("PARAM_NIVEL_ACESSO", -1);
    }
}
