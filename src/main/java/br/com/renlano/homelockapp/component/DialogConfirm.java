/*
 * Shows a non-cancelable confirmation or alert dialog whose layout, title, message and buttons
 * come from fragment arguments set by the Dialog factories. The positive button reports to the
 * registered DialogConfirmListener, passing the time the dialog was built. The negative button,
 * when present, reports a cancel. With no listener set, clicks only close the dialog.
 */
package br.com.renlano.homelockapp.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.renlano.homelockapp.R;

import java.util.Date;

public class DialogConfirm extends DialogFragment {

    public static final String DIALOG_ID_MESSAGE = "DIALOG_ID_MESSAGE";
    public static final String DIALOG_BUTTON_NEGATIVE_GONE = "DIALOG_BUTTON_NEGATIVE_GONE";
    public static final String DIALOG_ID_TITLE = "DIALOG_ID_TITLE";
    public static final String DIALOG_ID_LAYOUT = "DIALOG_ID_LAYOUT";

    /**
     * Set through setOnDialogConfirmListener. It may stay null, and then the click handlers do
     * nothing.
     */
    private DialogConfirmListener listener;

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be present, which the Dialog factories ensure. The defaults are layout
        // dialog_confirma, title 0 (no title) and buttonNegativeGone false.
        int layout = getArguments().getInt(DIALOG_ID_LAYOUT, R.layout.dialog_confirma);
        int idMessage = getArguments().getInt(DIALOG_ID_MESSAGE);
        int idTitle = getArguments().getInt(DIALOG_ID_TITLE, 0);
        boolean buttonNegativeGone = getArguments().getBoolean(DIALOG_BUTTON_NEGATIVE_GONE, false);

        // Taken once, when the dialog is built and not at the click, so onDialogConfirmOkClick
        // gets the moment the dialog appeared.
        final Date currentTime = new Date();

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
        if (idTitle != 0) {
            dialogbuilder.setTitle(getString(idTitle));
        }

        // Set on the fragment so that back and outside taps cannot dismiss it; only a button
        // closes it.
        this.setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(layout, null);
        dialogbuilder.setView(v);

        TextView textViewMensagem = v.findViewById(R.id.textViewMensagem);

        // The message id has no default, so it must be in the arguments. A missing one reads as 0,
        // which is not a string resource, and getString then throws.
        textViewMensagem.setText(getString(idMessage));

        // false gives a sim/nao pair, and true gives a single ok button.
        String ok = buttonNegativeGone ? getString(R.string.ok) : getString(R.string.sim);

        dialogbuilder.setPositiveButton(ok, (dialog, id) -> onClickOk(dialog, currentTime));

        if (!buttonNegativeGone) {
            String nao = getString(R.string.nao);
            dialogbuilder.setNegativeButton(nao, (dialog, id) -> onClickCancel(dialog));
        }


        return dialogbuilder.create();
    }

    private void onClickOk(DialogInterface dialog, Date currentTime) {

        if (listener != null) {
            listener.onDialogConfirmOkClick(dialog, currentTime);
        }
    }

    private void onClickCancel(DialogInterface dialog) {

        if (listener != null) {
            listener.onDialogConfirmCancelClick(dialog);
        }
    }

    public void setOnDialogConfirmListener(DialogConfirmListener listener) {
        this.listener = listener;
    }

    public interface DialogConfirmListener {

        /**
         * Receives the dialog and the creation time captured in onCreateDialog.
         */
        void onDialogConfirmOkClick(DialogInterface dialog, Date currentTime);

        void onDialogConfirmCancelClick(DialogInterface dialog);
    }
}
