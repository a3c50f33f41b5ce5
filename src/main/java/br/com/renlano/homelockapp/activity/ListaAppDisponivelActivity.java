/*
 * Lets the user choose installed apps to add to the saved app list. On create, an AsyncTask shows
 * a non-cancellable progress dialog, builds a list on a background thread of launchable packages
 * other than this app and those already saved, and sets the resulting adapter on the RecyclerView.
 * The search field filters that adapter, and the adapter reports empty or non-empty lists through
 * OnRecycleChangedListener, which swaps the list for the empty text. Add saves the selection,
 * restarts the lock-screen service and closes the screen.
 */
package br.com.renlano.homelockapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.adapter.ListaAppRecyclerViewAdapter;
import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.classes.SimpleDividerItemDecoration;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.KtPackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de aplicativos disponiveis para selecao
 */
public class ListaAppDisponivelActivity extends AbstractActivity implements OnRecycleChangedListener {

    private RecyclerView recyclerView;
    private TextView textViewEmpty;
    /**
     * Assigned on the background thread and null until loading ends. onClickButtonAdicionar and the
     * search check for that null.
     */
    private ListaAppRecyclerViewAdapter adapter;
    /**
     * Kept so that onDestroy can cancel the task and dismiss its dialog.
     */
    private CarregaAppsDisponiveis carregaApps;

    @Override
    protected View getView() {
        LayoutInflater li = getLayoutInflater();
        return li.inflate(R.layout.activity_lista_app_disponivel, null);
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        mToolbar.setSubtitle(getString(R.string.title_activity_lista_app));

        textViewEmpty = findViewById(R.id.textViewEmpty);

        recyclerView = findViewById(R.id.recyclerView);

        Button buttonAdicionar = findViewById(R.id.buttonAdicionar);
        buttonAdicionar.setOnClickListener(view -> onClickButtonAdicionar());

        Button buttonCancelar = findViewById(R.id.buttonCancelar);
        // Cancel closes the screen without saving anything.
        buttonCancelar.setOnClickListener(view -> finish());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        carregaApps = new CarregaAppsDisponiveis(this);
        // execute runs onPreExecute on this thread before returning, so the progress dialog exists
        // before onCreate ends.
        carregaApps.execute();
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen, as on rotation, closes its dialog; its task no longer touches it.
        carregaApps.cancel(false);
        carregaApps.progress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lista_app, menu);

        final MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // The SearchView comes from the action view of the search menu item.
        final SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        searchViewAndroidActionBar.setQueryHint(getString(R.string.activity_lista_app_pesquisar));
        searchViewAndroidActionBar.setSubmitButtonEnabled(false);
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text typed before loading ends is not applied, because the adapter is still
                // null.
                if (adapter != null) {
                    adapter.setFilter(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onEmpty() {
        // Posting to the UI thread lets the adapter report from any thread.
        runOnUiThread(() -> {
            recyclerView.setVisibility(View.GONE);
            textViewEmpty.setVisibility(View.VISIBLE);

        });
    }

    @Override
    public void hasItem() {
        runOnUiThread(() -> {
            recyclerView.setVisibility(View.VISIBLE);
            textViewEmpty.setVisibility(View.GONE);
        });
    }

    /**
     * Clicado no botao adicionar
     */
    private void onClickButtonAdicionar() {
        // Nothing happens before the list has loaded or when nothing is selected.
        if (adapter == null) {
            return;
        }

        List<Aplicativo> selectItens = adapter.getSelectedItens();
        if (selectItens.isEmpty()) {
            return;
        }

        for (Aplicativo aplicativo : selectItens) {
            // Each selected app is saved on its own, and the lock-screen service is restarted only
            // after all the saves.
            aplicativo.save();
        }
        SecurityAdmin.getInstance(this).restartServiceLockScreen();
        finish();
    }

    private class CarregaAppsDisponiveis extends AsyncTask<Void, Void, ListaAppRecyclerViewAdapter> {

        /**
         * The activity itself, used to build the progress dialog.
         */
        private final Context context;
        private ProgressDialog progress;

        public CarregaAppsDisponiveis(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.activity_lista_app_aguarde_buscando_app));
            progress.show();
        }

        @Override
        protected ListaAppRecyclerViewAdapter doInBackground(Void... params) {
            // Building the adapter runs off the main thread; it gets the activity both as context
            // and as its empty or non-empty listener.
            adapter = new ListaAppRecyclerViewAdapter(ListaAppDisponivelActivity.this, ListaAppDisponivelActivity.this, getInstalledApps());
            return adapter;
        }

        @Override
        protected void onPostExecute(ListaAppRecyclerViewAdapter result) {
            // Runs on the UI thread, where the adapter may be attached and the dialog closed.
            recyclerView.setAdapter(result);
            progress.dismiss();
        }

        /**
         * Example: a package with a launcher entry that is neither this app nor already saved is
         * added under its application name; packages with no launch intent are skipped.
         */
        private ArrayList<Aplicativo> getInstalledApps() {
            ArrayList<Aplicativo> result = new ArrayList<>();

            // The saved apps are read once, before the loop, and each package is checked against
            // that list.
            List<Aplicativo> registeredApps = Aplicativo.listAll(Aplicativo.class);

            List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                if (getPackageManager().getLaunchIntentForPackage(packInfo.packageName) != null) {
                    boolean myPackage = KtPackageUtils.INSTANCE.isMyPackage(packInfo, getPackageName());
                    boolean installPackage = KtPackageUtils.INSTANCE.isInstalledPackage((ArrayList<Aplicativo>) registeredApps, packInfo);
                    if (!myPackage && !installPackage) {
                        String applicationName = KtPackageUtils.INSTANCE.getApplicationName(ListaAppDisponivelActivity.this, packInfo.packageName);
                        result.add(new Aplicativo(applicationName, packInfo.packageName));
                    }
                }
            }
            return result;
        }
    }
}
