/*
 * Shows stored Aplicativo records as rows of icon and name, and a tap launches the matching app.
 * refreshList reloads the records. It deletes the ones flagged for exclusion, tells the listener
 * whether any are left, and refills the adapter. Each row looks up its icon and label from the
 * package name every time it is drawn, so the record holds only the package name.
 */
package br.com.renlano.homelockapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.KtPackageUtils;

import java.util.Iterator;
import java.util.List;

public class HomeAppsAdapter extends ArrayAdapter<Aplicativo> {

    /**
     * After each refresh this listener is told whether the list ended up empty.
     */
    private final OnRecycleChangedListener mOnRecycleChangedListener;

    public HomeAppsAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener) {
        super(context, R.layout.item_app_menu);
        mOnRecycleChangedListener = onRecycleChangedListener;
    }

    @Override
    public View getView(int position, View listViewRow, ViewGroup parent) {
        // The list hands back a reused row when it can, so a row is inflated only when it is null.
        if(listViewRow == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            listViewRow = layoutInflater.inflate(R.layout.item_app_menu, null, false);
        }

        ImageView ivImage = listViewRow.findViewById(R.id.ivImage);
        TextView tvName = listViewRow.findViewById(R.id.tvName);

        final Aplicativo app = getItem(position);
        ivImage.setImageDrawable(KtPackageUtils.INSTANCE.getApplicationIcon(getContext(), app.getPackageName()));
        tvName.setText(KtPackageUtils.INSTANCE.getApplicationName(getContext(), app.getPackageName()));

        // A new listener is set on every bind so that a recycled row opens the app it shows now,
        // not the one it showed before.
        listViewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(getContext(), app.getPackageName());
            }
        });

        return listViewRow;
    }

    /**
     * clear runs before the reload so entries are not duplicated. The listener is notified before
     * the items are added.
     */
    public void refreshList(){
        // ZERANDO A LISTA DO ADAPTER, PARA ATUALIZAR A LISTA ATUAL DO BD
        clear();
        // ATUALIZANDO A RELAÇÃO DA LISTA
        List<Aplicativo> lista = removePackagesMarkedAsExcluded();
        if (lista.isEmpty()) {
            mOnRecycleChangedListener.onEmpty();
        } else {
            mOnRecycleChangedListener.hasItem();
            addAll(lista);
        }
    }

    /**
     * Returns false and starts nothing when the package has no launch intent. The click listener
     * ignores the result.
     */
    private boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    /**
     * Removal goes through the iterator so the list can shrink while it is walked. A null
     * exclusion flag counts as not excluded. Flagged records are deleted with delete() as well as
     * dropped from the returned list.
     */
    private List<Aplicativo> removePackagesMarkedAsExcluded(){
        List<Aplicativo> lista = Aplicativo.listAll(Aplicativo.class);
        Iterator<Aplicativo> iter = lista.iterator();
        while (iter.hasNext()) {
            Aplicativo aplicativo = iter.next();
            if(aplicativo.isExcluir() != null && aplicativo.isExcluir()){
                aplicativo.delete();
                iter.remove();
            }
        }
        return lista;
    }
}
