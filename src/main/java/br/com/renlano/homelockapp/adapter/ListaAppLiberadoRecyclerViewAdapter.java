/*
 * Lists stored Aplicativo records with icon, app name and package name, and lets the user delete
 * one with a long press. The long press opens a confirmation dialog. On confirm, the record is
 * deleted, the adapter's remove drops it from both lists, and the lock-screen service is
 * restarted. Both selection callbacks inherited from the base adapter are empty, and binding never
 * touches selection state.
 */
package br.com.renlano.homelockapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.component.Dialog;
import br.com.renlano.homelockapp.component.DialogConfirm;
import br.com.renlano.homelockapp.listeners.OnRecycleChangedListener;
import br.com.renlano.homelockapp.model.Aplicativo;
import br.com.renlano.homelockapp.utils.KtPackageUtils;

import java.util.Date;
import java.util.List;

public class ListaAppLiberadoRecyclerViewAdapter extends ListaAppGenericAdapter<Aplicativo, ListaAppLiberadoRecyclerViewAdapter.CustomViewHolder> {

    public ListaAppLiberadoRecyclerViewAdapter(Context context, OnRecycleChangedListener onRecycleChangedListener, List<Aplicativo> lista) {
        super(context, onRecycleChangedListener, lista);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_app_liberado, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // The position indexes the visible list, so while setFilter has narrowed the list it
        // refers to the filtered subset.
        final Aplicativo item = getItemByPosition(position);

        holder.imageViewAppIcon.setImageDrawable(KtPackageUtils.INSTANCE.getApplicationIcon(mContext, item.getPackageName()));
        holder.textViewAppName.setText(KtPackageUtils.INSTANCE.getApplicationName(mContext, item.getPackageName()));
        holder.textViewPackageName.setText(item.getPackageName());

        // The listener is set on every bind so a recycled row offers to delete the item it now
        // shows. Returning false marks the long press as not consumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                OnLongClickApagarApp(item);
                return false;
            }
        });
    }

    /**
     * Neither selection callback does anything here, because rows in this adapter are never bound
     * to selection state.
     */
    @Override
    public void alterTotalItensSelected() {

    }

    @Override
    protected void localChangeHeader(boolean reset) {

    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageViewAppIcon;
        private final TextView textViewAppName;
        private final TextView textViewPackageName;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imageViewAppIcon = itemView.findViewById(R.id.imageViewAppIcon);
            textViewAppName = itemView.findViewById(R.id.textViewAppName);
            textViewPackageName = itemView.findViewById(R.id.textViewPackageName);
        }
    }

    /**
     * The confirm listener captures the item itself rather than a position, so the record removed
     * is the one that was pressed even if rows shift while the dialog is open. delete runs first,
     * then remove refreshes the list, and the lock-screen service is restarted last.
     */
    public void OnLongClickApagarApp(final Aplicativo item){
        DialogConfirm dialog = Dialog.getConfirm(R.string.activity_lista_app_liberado_apagar_aplicativo);
        dialog.setOnDialogConfirmListener(new DialogConfirm.DialogConfirmListener() {

            @Override
            public void onDialogConfirmOkClick(DialogInterface dialog, Date data) {
                item.delete();
                remove(item);
                SecurityAdmin.getInstance(mContext).restartServiceLockScreen();
            }

            @Override
            public void onDialogConfirmCancelClick(DialogInterface dialog) {

            }
        });
        // The cast needs the adapter to have been built with an AppCompatActivity context; any
        // other context throws ClassCastException here.
        dialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialogFragmentConfirm");
    }
}
