/*
 * Home screen that shows the released applications in a grid through HomeAppsAdapter, or an empty
 * text when there are none. onCreate creates the adapter and fills it, and onResume refills it on
 * later resumes. On each onStart the user is marked logged out, and the home service is started
 * when Configuracao forces the home app. The configuration menu item leads to AuthActivity, and
 * the back key is swallowed while this app is the default home.
 */
package br.com.renlano.homelockapp.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.com.renlano.homelockapp.BuildConfig;
import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.adapter.HomeAppsAdapter;
import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.model.Versao;
import br.com.renlano.homelockapp.utils.KtUserHelper;
import br.com.renlano.homelockapp.utils.NavigationUtils;
import br.com.renlano.homelockapp.utils.Utils;

/**
 * Activity que inicia a aplicação
 * Nela vai conter a lista dos aplicativos liberados que o usuário selecionou anteriormente
 */
public class MainActivity extends AbstractActivity implements OnRecycleChangedListener {

    private GridView        myGridView;
    private TextView        mTextViewEmpty;
    /**
     * Created lazily by fillApps and then reused, so later refreshes only reload its data.
     */
    private HomeAppsAdapter mHomeMenuAdapter;

    @Override
    protected View getView() {
        return getLayoutInflater().inflate(R.layout.activity_main, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mToolbar.setSubtitle(getString(R.string.activity_main_lista_app_liberado));

        myGridView     = findViewById(R.id.myGridView);
        mTextViewEmpty = findViewById(R.id.textViewEmpty);

        // Copies the running build's VERSION_CODE into the loaded Versao object.
        Versao versao = Versao.loadVersao();
        versao.setVersionCode(BuildConfig.VERSION_CODE);

        // First fill at creation; onResume skips its own fill while mCreating is set.
        fillApps();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Garantir que na MainActivity o usuário deslogue
        KtUserHelper.Companion.getInstance(this).setUserLogged(false);

        // Garante que o serviço lock vai startar
        if (Configuracao.loadConfiguracao().isForceHomeApp()) {
            SecurityAdmin.getInstance(this).startServiceIamHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mCreating comes from the base class; refilling only when it is false keeps later resumes
        // in sync with changes made on other screens.
        if (!mCreating) {
            fillApps();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_configuracao);
        // The configuration entry is forced visible on this screen; returning true tells Android
        // to display the menu.
        item.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_configuracao) {

            // Configuration is reached only through AuthActivity, never by opening a settings
            // screen directly from here.
            new NavigationUtils.Builder<>(this)
                    .setDestino(AuthActivity.class)
                    .perform();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //Block Keys
        if ((keyCode == KeyEvent.KEYCODE_BACK) && Utils.isHomeApp(this)) {
            // Returning true consumes the key, so back does nothing while this app is the home
            // app; otherwise default handling applies.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void fillApps() {

        if (mHomeMenuAdapter == null) {
            mHomeMenuAdapter = new HomeAppsAdapter(this, this);
            myGridView.setAdapter(mHomeMenuAdapter);
        }

        // Runs for both a newly created adapter and a reused one, so each call reloads the data.
        mHomeMenuAdapter.refreshList();
    }

    @Override
    public void onEmpty() {
        // onEmpty and hasItem always give the grid and the empty text opposite visibilities.
        myGridView.setVisibility(View.GONE);
        mTextViewEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hasItem() {
        myGridView.setVisibility(View.VISIBLE);
        mTextViewEmpty.setVisibility(View.GONE);
    }
}
