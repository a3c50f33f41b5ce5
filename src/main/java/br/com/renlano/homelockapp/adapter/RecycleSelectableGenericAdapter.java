/*
 * Adds multi-selection on top of the generic adapter. Each item carries its own selected flag, and
 * mCountSelected keeps track of how many flags are on. changeStatus is where every toggle goes: it
 * flips the flag, adjusts the count, asks for the row to be redrawn and calls changeHeader.
 * changeHeader turns select mode on while the count is above zero and passes control to the
 * subclass's localChangeHeader. configureSelectedMode makes a long press toggle an item and, once
 * select mode is on, lets plain taps toggle too.
 */
package br.com.renlano.homelockapp.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.interfaces.SelectableObject;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class RecycleSelectableGenericAdapter<T extends SelectableObject, Z extends RecyclerView.ViewHolder> extends RecycleGenericAdapter<T, Z> implements Serializable {

    /**
     * Kept up to date by each toggle and never recomputed from the flags; decrementCount stops it
     * at zero.
     */
    protected int mCountSelected = 0;
    protected boolean mSelectModeAtive; // MODO DE SELEÇÃO ATIVO

    public RecycleSelectableGenericAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener, List<T> itens) {
        this(context, onRecycleChangedListener, itens, true);
    }

    public RecycleSelectableGenericAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener, List<T> itens, boolean notifyAllElements) {
        super(context, onRecycleChangedListener, itens, notifyAllElements);
    }

    /**
     * Scans mItems rather than the visible list, so selected items hidden by a filter are still
     * returned.
     */
    public List<T> getSelectedItens(){
        List<T> selectedItens = new ArrayList<T>();
        for (SelectableObject item : mItems) {
            if (item.isSelected()) {
                selectedItens.add((T) item);
            }
        }
        return selectedItens;
    }

    /**
     * Only items whose flag differs from the target are toggled, so items already in that state do
     * not change the count. The position passed is the index in mItems.
     */
    public void selectAllItens(boolean select){
        int position = 0;
        for (SelectableObject item : mItems) {
            if (select){
                if (!item.isSelected()) {
                    changeStatus(null, (T) item, position);
                }
            }
            else{
                if (item.isSelected()) {
                    changeStatus(null, (T) item, position);
                }
            }
            position++;
        }
    }

    protected void configureSelectedMode(final Z holder, View itemView, final T item, final int position) {
        if(!isEnableSelectable()){
            return;
        }
        // This returns false here. A subclass that returns true turns select mode on at bind time,
        // so taps toggle without a long press first.
        if(forceOnlyClick()){
            mSelectModeAtive = true;
        }

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                changeStatus(holder, item, holder.getBindingAdapterPosition());
                return true;
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectModeAtive) {
                    changeStatus(holder, item, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    /**
     * holder is not used, which is why selectAllItens can pass null. For example, toggling two
     * items on and one off leaves a count of 1, so select mode stays on.
     */
    public void changeStatus(final Z holder, final T item, int position) {
        item.setSelected(!item.isSelected());
        if(item.isSelected()){
            incrementCount();
        }
        else{
            decrementCount();
        }
        notifyItemChanged(position);
        changeHeader(false);
    }

    /**
     * Passing true resets the count to zero first, which turns select mode off; the items' flags
     * are left as they are.
     */
    public void changeHeader(boolean ignorarLoop){
        if(ignorarLoop){
            mCountSelected = 0;
        }
        mSelectModeAtive = mCountSelected > 0;
        localChangeHeader(ignorarLoop);
    }
    public abstract void alterTotalItensSelected();
    protected abstract void localChangeHeader(boolean ignorarLoop);

    public void incrementCount(){
        mCountSelected++;
    }

    public void decrementCount() {
        if(mCountSelected > 0){
            mCountSelected = mCountSelected - 1;
        }
    }

    protected boolean forceOnlyClick(){
        return false;
    }

    /**
     * When false, configureSelectedMode returns early and leaves the row's listeners as they were.
     */
    private boolean enable = true;
    public void setEnableSelectable(boolean enable){
        this.enable = enable;
    }
    public boolean isEnableSelectable(){
        return enable;
    }
}
