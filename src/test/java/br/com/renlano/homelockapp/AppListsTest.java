/*
 * Robolectric tests for the two app-list screens: the allowed-apps list built from stored
 * Aplicativo records, and the add screen that offers installed launchable apps not yet stored.
 * Each test fakes installed packages with install, saves records, builds the activity and reads
 * the RecyclerView rows through names. The add screen fills its list in a background task, so its
 * tests poll with await before reading rows. Dialogs and list updates land on the main looper,
 * which the tests drain with idle after each click.
 */
package br.com.renlano.homelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.activity.ListaAppDisponivelActivity;
import br.com.renlano.homelockapp.activity.ListaAppLiberadoActivity;
import br.com.renlano.homelockapp.model.Aplicativo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class AppListsTest extends AppTestBase {

    @Test
    public void allowedAppsListsDeletesOnConfirmAndOpensTheAddScreen() {
        // Only Mapa is installed, so Agenda exists only as a stored record.
        install("com.exemplo.mapa", "Mapa", 10100);
        new Aplicativo("Mapa", "com.exemplo.mapa").save();
        new Aplicativo("Agenda", "com.exemplo.agenda").save();
        ListaAppLiberadoActivity list = Robolectric.buildActivity(ListaAppLiberadoActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Names come from the package manager rather than the record: the stored Agenda row keeps
        // its package name but shows an empty name because no such package is installed.
        assertEquals(List.of("Mapa", ""), names(recycler, R.id.textViewAppName));
        assertEquals(List.of("com.exemplo.mapa", "com.exemplo.agenda"), names(recycler, R.id.textViewPackageName));

        // A long press on a row asks for confirmation. Idling lets the dialog be shown before it
        // is read.
        recycler.getChildAt(0).performLongClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes both the row and the stored record, as the next two asserts check.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("com.exemplo.agenda"), names(recycler, R.id.textViewPackageName));
        assertEquals(1, Aplicativo.listAll(Aplicativo.class).size());

        ((ViewGroup) recycler.getParent()).getChildAt(2).performClick();
        // The third child of the recycler's parent, clicked just above, is the view that opens the
        // add screen. nextActivity returns the intent it started.
        assertEquals(ListaAppDisponivelActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void allowedAppsShowsTheEmptyText() {
        ListaAppLiberadoActivity list = Robolectric.buildActivity(ListaAppLiberadoActivity.class).setup().get();
        // With no stored record, the empty text is shown and the list is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewEmpty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void addScreenListsLaunchableAppsFiltersAndStoresTheSelection() throws InterruptedException {
        install("com.exemplo.mapa", "Mapa", 10100);
        install("com.exemplo.agenda", "Agenda", 10101);
        install("com.exemplo.jogo", "Jogo", 10102);
        // Jogo is already stored, so the add screen must offer only Agenda and Mapa.
        new Aplicativo("Jogo", "com.exemplo.jogo").save();
        ListaAppDisponivelActivity add = Robolectric.buildActivity(ListaAppDisponivelActivity.class).setup().get();
        RecyclerView recycler = add.findViewById(R.id.recyclerView);
        // Rows appear only after the background load posts its result, so the test polls until the
        // adapter is set and has laid out a child.
        await(() -> recycler.getAdapter() != null && recycler.getChildCount() > 0);
        // The list is sorted so that the assert does not depend on the order the screen uses.
        assertEquals(List.of("com.exemplo.agenda", "com.exemplo.mapa"), sorted(names(recycler, R.id.textViewPackageName)));

        add.findViewById(R.id.buttonAdicionar).performClick();
        // With no checkbox ticked, Adicionar leaves the screen open.
        assertFalse("nothing selected, stays", add.isFinishing());

        // The lower-case query matches the label "Mapa" and filters the list down to one row.
        search(add, "mapa");
        assertEquals(List.of("com.exemplo.mapa"), names(recycler, R.id.textViewPackageName));
        recycler.getChildAt(0).findViewById(R.id.checkboxSelectApp).performClick();
        add.findViewById(R.id.buttonAdicionar).performClick();

        assertTrue(add.isFinishing());
        List<Aplicativo> stored = Aplicativo.listAll(Aplicativo.class);
        assertEquals(2, stored.size());
        // The new record is expected after the Jogo record saved earlier, and it takes its name
        // from the installed label.
        assertEquals("com.exemplo.mapa", stored.get(1).getPackageName());
        assertEquals("Mapa", stored.get(1).getAppName());
    }

    @Test
    public void addScreenSearchIgnoresCaseOnBothSides() throws InterruptedException {
        install("com.exemplo.mapa", "Mapa", 10100);
        install("com.exemplo.agenda", "Agenda", 10101);
        ListaAppDisponivelActivity add = Robolectric.buildActivity(ListaAppDisponivelActivity.class).setup().get();
        RecyclerView recycler = add.findViewById(R.id.recyclerView);
        await(() -> recycler.getAdapter() != null && recycler.getChildCount() > 0);
        // The capitalised query matches here and the lower-case one in the test above, so case is
        // ignored both in the query and in the label.
        search(add, "Mapa");
        assertEquals(List.of("com.exemplo.mapa"), names(recycler, R.id.textViewPackageName));
    }

    @Test
    public void addScreenTurnedWhileLoadingClosesItsDialogAndLoadsAgain() throws InterruptedException {
        install("com.exemplo.mapa", "Mapa", 10100);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued in loads instead of run, so the load is still pending when the
        // screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ListaAppDisponivelActivity> add = Robolectric.buildActivity(ListaAppDisponivelActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // recreate stands in for a rotation: the first instance is destroyed while its loading
        // dialog is still up.
        add.recreate();
        assertFalse("the turned screen's dialog is closed", loading.isShowing());

        // Running the queued loads afterwards must still fill the list of the recreated instance
        // read below.
        loads.forEach(Runnable::run);
        RecyclerView recycler = add.get().findViewById(R.id.recyclerView);
        await(() -> recycler.getAdapter() != null && recycler.getChildCount() > 0);
        assertEquals(List.of("com.exemplo.mapa"), names(recycler, R.id.textViewPackageName));
    }

    @Test
    public void cancelarClosesTheAddScreen() {
        ListaAppDisponivelActivity add = Robolectric.buildActivity(ListaAppDisponivelActivity.class).setup().get();
        // Cancelar finishes the add screen without saving anything.
        add.findViewById(R.id.buttonCancelar).performClick();
        assertTrue(add.isFinishing());
    }

    /**
     * Sets the text of the toolbar's SearchView without submitting, so only the text-change path
     * runs. Idling then lets the filtered rows reach the list.
     */
    private static void search(ListaAppDisponivelActivity add, String query) {
        Toolbar toolbar = add.findViewById(R.id.myToolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        idle();
    }

    private static List<String> names(RecyclerView recycler, int id) {
        // Measuring and laying out in a 480 by 800 box makes the RecyclerView create its child
        // views. Without this step getChildCount can stay 0 and the list comes back empty. Only
        // rows that fit in the box are read.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /**
     * Sorts the list in place with natural String order, because the comparator is null, and
     * returns that same list.
     */
    private static List<String> sorted(List<String> names) {
        names.sort(null);
        return names;
    }
}
