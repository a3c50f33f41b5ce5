/*
 * Base RecyclerView adapter that keeps two lists. mItems holds every item. mVisibleItens holds the
 * items shown, and positions and the item count refer to it. add, addAll, remove and clear always
 * change mItems, but change mVisibleItens only while mFiltering is false. Each then tells the
 * listener whether the visible list is empty before notifying the RecyclerView. setFilter rebuilds
 * the visible list from mItems by matching text.
 */
package br.com.renlano.homelockapp.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RecycleGenericAdapter<T, Z extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<Z> {

    /**
     * Can be null when the adapter is built with null; each mutator creates it on first use.
     */
    protected List<T> mItems;
    /**
     * A separate list from mItems, so narrowing it with a filter never drops items from the full
     * set.
     */
    protected List<T> mVisibleItens;
    protected Context mContext; // CONTEXT DA ACTIVITY QUE ESTÁ EXECUTANDO O ADAPTER
    protected boolean mFiltering; // INDICA SE ESTÁ OCORRENDO UMA FILTRAGEM
    protected OnRecycleChangedListener mOnRecycleChangedListener; // INDICA QUANDO A LISTA ESTA VAZIA

    /**
     * Notifies the listener and the RecyclerView once at construction.
     */
    public RecycleGenericAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener, List<T> itens) {
        this(context, onRecycleChangedListener, itens, true);
    }

    /**
     * mItems keeps the caller's list object itself, so add, remove and clear also change that
     * list. Passing false for notifyAllElements skips the first listener callback and refresh.
     */
    public RecycleGenericAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener, List<T> itens, boolean notifyAllElements) {
        mContext = context;
        mOnRecycleChangedListener = onRecycleChangedListener;
        mItems = itens;
        mVisibleItens = new ArrayList<T>();

        if(mItems != null) {
            mVisibleItens.addAll(mItems);
        }

        if(notifyAllElements){
            notifyAllElemets();
        }
    }

    @Override
    public int getItemCount() {
        // A null visible list counts as zero rows.
        return mVisibleItens != null ? mVisibleItens.size() : 0;
    }

    public void add(T item){
        if(mItems == null){
            mItems = new ArrayList<T>();
        }
        mItems.add(item);
        if(!mFiltering){
            mVisibleItens.add(item);
        }
        notifyAllElemetsEndInserted(1);
    }

    public void addAll(List<T> itens){
        addAll(itens, false);
    }

    /**
     * With addAtStart the items go in at index 0 of both lists and the notified range starts at 0.
     * Otherwise they are appended and the range ends at the last visible item.
     */
    public void addAll(List<T> itens, boolean addAtStart){
        if(mItems == null){
            mItems = new ArrayList<T>();
        }
        if(addAtStart) {
            mItems.addAll(0, itens);
        }
        else {
            mItems.addAll(itens);
        }
        if(!mFiltering){
            if(addAtStart) {
                mVisibleItens.addAll(0, itens);
            }
            else {
                mVisibleItens.addAll(itens);
            }
        }
        if(addAtStart){
            notifyAllElemetsStartInserted(itens.size());
        }
        else {
            notifyAllElemetsEndInserted(itens.size());
        }
    }

    public void remove(T item){
        if(mItems == null){
            mItems = new ArrayList<T>();
        }
        // remove matches by equals and takes out only the first match. A full refresh is notified
        // instead of a single removal.
        mItems.remove(item);
        if(!mFiltering){
            mVisibleItens.remove(item);
        }
        notifyAllElemets();
    }

    public void clear(){
        if(mItems == null){
            mItems = new ArrayList<T>();
        }
        mItems.clear();
        if(!mFiltering){
            mVisibleItens.clear();
        }
        notifyAllElemets();
    }

    /**
     * Returns the live visible list, not a copy, so a caller holding it sees later changes.
     */
    public List<T> getItens(){
        return mVisibleItens;
    }

    public T getItemByPosition(int position){
        return mVisibleItens.get(position);
    }

    /**
     * The listener may be null; the RecyclerView is refreshed either way.
     */
    public final void notifyAllElemets() {
        if (mVisibleItens.isEmpty() && mOnRecycleChangedListener != null) {
            mOnRecycleChangedListener.onEmpty();
        } else if(mOnRecycleChangedListener != null){
            mOnRecycleChangedListener.hasItem();
        }
        notifyDataSetChanged();
    }

    public void notifyAllElemetsStartInserted(int quant){
        if (mVisibleItens.isEmpty() && mOnRecycleChangedListener != null) {
            mOnRecycleChangedListener.onEmpty();
        } else if(mOnRecycleChangedListener != null){
            mOnRecycleChangedListener.hasItem();
        }
        notifyItemRangeInserted(0, quant);
    }

    /**
     * Used by add and addAll when items are appended at the end.
     */
    private void notifyAllElemetsEndInserted(int quant){
        if (mVisibleItens.isEmpty() && mOnRecycleChangedListener != null) {
            mOnRecycleChangedListener.onEmpty();
        } else if(mOnRecycleChangedListener != null){
            mOnRecycleChangedListener.hasItem();
        }
        // Starts at the first added item: adding 2 items to reach 5 visible notifies from position 3.
        notifyItemRangeInserted(mVisibleItens.size() - quant, quant);
    }

    /**
     * A non-blank query replaces mVisibleItens with a new list, while a blank one refills the
     * existing list in place. The query is lowercased but not trimmed, so "abc " only matches text
     * that contains the trailing space.
     */
    public void setFilter(String nomeBusca) {
        if(mItems == null){
            mItems = new ArrayList<T>();
        }
        // A null or blank query restores the full list. Otherwise an item matches when its
        // trimmed, lowercased toString contains the lowercased query.
        if (nomeBusca != null && nomeBusca.trim().length() > 0) {
            mVisibleItens = new ArrayList<>();

            for (T item : mItems) {
                if (item.toString().trim().toLowerCase().contains(nomeBusca.toLowerCase())) {
                    mVisibleItens.add(item);
                }
            }
        } else {
            mVisibleItens.clear();
            mVisibleItens.addAll(mItems);
        }
        notifyAllElemets();
    }
}
