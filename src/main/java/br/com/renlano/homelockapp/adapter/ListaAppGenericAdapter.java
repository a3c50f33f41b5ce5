/*
 * Shared base for the app-list adapters. It adds nothing to the selectable adapter and only passes
 * the context, listener and item list through to it.
 */
package br.com.renlano.homelockapp.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.interfaces.SelectableObject;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;

import java.util.List;

public abstract class ListaAppGenericAdapter<T extends SelectableObject, Z extends RecyclerView.ViewHolder> extends RecycleSelectableGenericAdapter<T, Z> {

    public ListaAppGenericAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener, List<T> itens) {
        super(context, onRecycleChangedListener, itens);
    }
}
