/*
 * Lists Aplicativo records with icon, names and a checkbox, so the user can pick apps through the
 * base adapter's selection logic. Ticking the checkbox toggles the item's selected flag and the
 * running count. Through configureSelectedMode, long-pressing the row toggles them too, and once
 * something is selected so does a plain tap. changeStatus then asks for the row to be redrawn, so
 * the checkbox follows the flag.
 */
package br.com.renlano.homelockapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.KtPackageUtils;

import java.util.List;

public class ListaAppRecyclerViewAdapter extends ListaAppGenericAdapter<Aplicativo, ListaAppRecyclerViewAdapter.CustomViewHolder> {

    public ListaAppRecyclerViewAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener, List<Aplicativo> lista) {
        super(context, onRecycleChangedListener, lista);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_app, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // The position indexes the visible list, which is the filtered subset while a filter is
        // active.
        final Aplicativo item = getItemByPosition(position);

        holder.imageViewAppIcon.setImageDrawable(KtPackageUtils.INSTANCE.getApplicationIcon(mContext, item.getPackageName()));
        holder.textViewAppName.setText(KtPackageUtils.INSTANCE.getApplicationName(mContext, item.getPackageName()));
        holder.textViewPackageName.setText(item.getPackageName());

        // getBindingAdapterPosition is read when the click happens rather than using the bound
        // position, because the row may have moved since it was bound.
        holder.checkboxSelectApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatus(holder, item, holder.getBindingAdapterPosition());
            }
        });

        // The checked state is set on every bind because recycled rows keep the previous one.
        holder.checkboxSelectApp.setChecked(item.isSelected());

        // Unless selection is disabled, a long press toggles this item and plain taps toggle it
        // while select mode is on. Both reach the same changeStatus as the checkbox.
        configureSelectedMode(holder, holder.itemView, item, position);
    }

    /**
     * Neither selection callback does anything here, so no header or total is updated when the
     * count changes.
     */
    @Override
    public void alterTotalItensSelected() {

    }

    @Override
    protected void localChangeHeader(boolean reset) {

    }

    /**
     * Each view is looked up once per holder, so binding does not search the layout again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageViewAppIcon;
        private final TextView textViewAppName;
        private final TextView textViewPackageName;
        private final CheckBox checkboxSelectApp;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imageViewAppIcon = itemView.findViewById(R.id.imageViewAppIcon);
            textViewAppName = itemView.findViewById(R.id.textViewAppName);
            textViewPackageName = itemView.findViewById(R.id.textViewPackageName);
            checkboxSelectApp = itemView.findViewById(R.id.checkboxSelectApp);
        }
    }
}
