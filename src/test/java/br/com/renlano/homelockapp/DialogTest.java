/*
 * Tests the app's dialog components, each hosted in a MainActivity. The confirm and alert dialogs
 * built by the Dialog factory are shown through show, which attaches a listener writing "sim" or
 * "nao" into answers. The asserts then check the titles, messages, button labels and the order of
 * answers. openDialogInfo is checked for its text and image and for closing on its own.
 */
package br.com.renlano.homelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renlano.homelockapp.activity.MainActivity;
import br.com.renlano.homelockapp.component.Dialog;
import br.com.renlano.homelockapp.component.DialogConfirm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DialogTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void confirmShowsTitleMessageSimNaoAndAnswersTheListener() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog confirm = show(host, Dialog.getConfirm(R.string.activity_lista_app_liberado_apagar_aplicativo));
        assertEquals(host.getString(R.string.confirmacao), shadowOf(confirm).getTitle().toString());
        assertEquals(host.getString(R.string.activity_lista_app_liberado_apagar_aplicativo),
                ((TextView) confirm.findViewById(R.id.textViewMensagem)).getText().toString());
        assertEquals("Sim", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The first dialog is answered No and the second below is answered Yes, so the recorded
        // order must be "nao" then "sim".
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AlertDialog again = show(host, Dialog.getConfirm(R.string.activity_lista_app_liberado_apagar_aplicativo));
        assertEquals("Não", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("nao", "sim"), answers);
    }

    @Test
    public void alertWithoutNegativeShowsOnlyOk() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With these arguments the alert shows only an OK button, and its negative button is
        // hidden.
        AlertDialog alert = show(host, Dialog.getAlert(R.string.activity_conf_password_senha_criada, R.string.app_name, true));
        assertEquals(host.getString(R.string.app_name), shadowOf(alert).getTitle().toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("sim"), answers);
    }

    @Test
    public void infoShowsMessageAndImageAndClosesItselfAfterThreeSeconds() throws InterruptedException {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog.openDialogInfo(host, "Aviso", "Aplicativo bloqueado", R.mipmap.ic_launcher, true);
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Aplicativo bloqueado", ((TextView) info.findViewById(R.id.textViewMensagemInfo)).getText().toString());
        assertNotNull(((ImageView) info.findViewById(R.id.imageViewImageInfo)).getDrawable());
        assertTrue(info.isShowing());

        // This is a real sleep, not a looper advance. At 2.5 seconds the dialog must still be up,
        // and await then allows up to about 5 more seconds for it to close.
        Thread.sleep(2500);
        idle();
        assertTrue(info.isShowing());
        await(() -> !info.isShowing());
    }

    private AlertDialog show(MainActivity host, DialogConfirm dialog) {
        dialog.setOnDialogConfirmListener(new DialogConfirm.DialogConfirmListener() {
            @Override
            public void onDialogConfirmOkClick(DialogInterface d, Date currentTime) {
                answers.add("sim");
            }

            @Override
            public void onDialogConfirmCancelClick(DialogInterface d) {
                answers.add("nao");
            }
        });
        // show commits a fragment transaction. Idling lets it run so the dialog exists before
        // getDialog is read.
        dialog.show(host.getSupportFragmentManager(), "dialog");
        idle();
        return (AlertDialog) dialog.getDialog();
    }
}
