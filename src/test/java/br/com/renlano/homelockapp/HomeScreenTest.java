/*
 * Tests for MainActivity as the home screen. It covers the grid of stored apps and launching them,
 * the empty text, back being swallowed only while this app is home, and the menu items Sobre and
 * Configuracao. Apps are faked with install and records are saved before the activity is built.
 */
package br.com.renlano.homelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renlano.homelockapp.activity.AuthActivity;
import br.com.renlano.homelockapp.activity.MainActivity;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.KtGlobalPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void gridShowsTheStoredAppsAndLaunchesThem() {
        install("com.exemplo.mapa", "Mapa", 10100);
        new Aplicativo("Mapa", "com.exemplo.mapa").save();
        Aplicativo removido = new Aplicativo("Jogo", "com.exemplo.jogo");
        removido.setExcluir(true);
        // A record flagged for removal is saved next to the normal one.
        removido.save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.myGridView);
        assertEquals(1, grid.getAdapter().getCount());
        // The grid shows only Mapa, and after the screen opens only one record is left in storage,
        // so the flagged Jogo record was dropped.
        assertEquals(1, Aplicativo.listAll(Aplicativo.class).size());

        // The cell is built straight from the adapter instead of laying out the grid.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Mapa", ((TextView) cell.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.ivImage)).getDrawable());
        cell.performClick();
        // Tapping the cell starts an intent aimed at the stored package.
        assertEquals("com.exemplo.mapa", nextActivity().getComponent().getPackageName());
    }

    @Test
    public void noStoredAppShowsTheEmptyText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewEmpty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.myGridView).getVisibility());
    }

    @Test
    public void backIsSwallowedOnlyWhileThisAppIsHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(home);
        // While this app is home, back leaves the activity running.
        assertFalse(home.isFinishing());

        notHome();
        MainActivity notHome = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(notHome);
        // Once notHome has run, a new instance finishes on back.
        assertTrue(notHome.isFinishing());
    }

    @Test
    public void sobreShowsVersionAndStoredAdvertisingIdAndConfiguracaoAsksForLogin() {
        // The phone-state permission is granted and a stored advertising id is set, so Sobre must
        // show that stored value in its id field.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        KtGlobalPreferences.Companion.getInstance(app).setString("IDENTIFICADOR_IDFA", "id-anuncio-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.action_sobre);
        Dialog sobre = ShadowDialog.getLatestDialog();
        assertEquals("2.00.8", ((TextView) sobre.findViewById(R.id.tbVersion)).getText().toString());
        assertEquals("id-anuncio-1", ((TextView) sobre.findViewById(R.id.tbImei)).getText().toString());
        sobre.dismiss();

        shadowOf(main).clickMenuItem(R.id.action_configuracao);
        // Configuracao does not open settings directly but asks for login first.
        Intent login = nextActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
    }

    private static void pressBack(MainActivity activity) {
        // Sends both halves of a back press, as the system would, then idles so any finish or
        // posted work runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
