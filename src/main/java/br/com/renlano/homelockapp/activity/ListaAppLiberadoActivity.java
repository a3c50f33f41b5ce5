/*
 * Shows every stored Aplicativo record in a RecyclerView, or an empty-state text in its place.
 * onCreate sets up the RecyclerView once. onStart attaches a new adapter built from a fresh load
 * each time the screen becomes visible. The activity passes itself to the adapter as the
 * OnRecycleChangedListener, whose onEmpty and hasItem callbacks swap which of the two views is
 * visible. A click handler opens ListaAppDisponivelActivity.
 */
package br.com.renlano.homelockapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.adapter.ListaAppLiberadoRecyclerViewAdapter;
import br.com.renlano.homelockapp.classes.SimpleDividerItemDecoration;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.NavigationUtils;

import java.util.ArrayList;

public class ListaAppLiberadoActivity extends AbstractActivity implements OnRecycleChangedListener {

    private RecyclerView mRecyclerView;

    private TextView mTextViewEmpty;

    @Override
    protected View getView() {
        return getLayoutInflater().inflate(R.layout.activity_lista_app_liberado, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setSubtitle(getString(R.string.title_activity_lista_app_liberado));
        mTextViewEmpty = findViewById(R.id.textViewEmpty);
        mRecyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The divider is added here, once, because addItemDecoration accumulates: adding it again
        // in onStart would stack another divider on every return to the screen.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every onStart so records changed on another screen appear when the user comes
        // back; the loaded list is copied into a new ArrayList before it is handed to the adapter.
        ListaAppLiberadoRecyclerViewAdapter adapter = new ListaAppLiberadoRecyclerViewAdapter(this, this, new ArrayList<>(Aplicativo.listAll(Aplicativo.class)));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onEmpty() {
        // The list and the empty text are always set to opposite visibilities, so exactly one of
        // them shows.
        mRecyclerView.setVisibility(View.GONE);
        mTextViewEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hasItem() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mTextViewEmpty.setVisibility(View.GONE);
    }

    /**
     * Takes a View parameter, which gives it the signature a layout onClick handler needs.
     */
    public void listaAppDisponivel(View view) {
        new NavigationUtils.Builder<>(this)
                .setDestino(ListaAppDisponivelActivity.class)
                .perform();
    }
}
