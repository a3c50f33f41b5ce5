/*
 * Builds dialogs in two ways. The getConfirm and getAlert factories put message, title, layout and
 * button choice into a Bundle that DialogConfirm reads in onCreateDialog. createDialogInfo builds
 * an AlertDialog directly from the dialog_info layout, and openDialogInfo shows it and can dismiss
 * it after three seconds. The factories only set arguments, so the caller still attaches a
 * listener and shows the fragment.
 */
package br.com.renlano.homelockapp.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.renlano.homelockapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class Dialog {

    /**
     * Title is fixed to confirmacao. DIALOG_BUTTON_NEGATIVE_GONE is unset, so DialogConfirm
     * defaults it to false and shows the sim and nao buttons.
     */
    public static DialogConfirm getConfirm(int idMessage) {

        DialogConfirm dialogConfirm = new DialogConfirm();
        Bundle args = new Bundle();
        args.putInt(DialogConfirm.DIALOG_ID_MESSAGE, idMessage);
        args.putInt(DialogConfirm.DIALOG_ID_TITLE, R.string.confirmacao);
        dialogConfirm.setArguments(args);

        return dialogConfirm;
    }

    /**
     * No title goes into the arguments, so DialogConfirm shows none, and the given layout replaces
     * dialog_confirma. That layout must contain textViewMensagem, which DialogConfirm looks up.
     * The buttons are sim and nao.
     */
    @SuppressWarnings("SameParameterValue")
    public static DialogConfirm getConfirm(int idMessage, int layout) {

        DialogConfirm dialogConfirm = new DialogConfirm();
        Bundle args = new Bundle();
        args.putInt(DialogConfirm.DIALOG_ID_MESSAGE, idMessage);
        args.putInt(DialogConfirm.DIALOG_ID_LAYOUT, layout);
        dialogConfirm.setArguments(args);

        return dialogConfirm;
    }

    /**
     * Sets DIALOG_BUTTON_NEGATIVE_GONE to true, so the dialog shows only the ok button.
     */
    public static DialogConfirm getAlert(int idMessage, int idTitle) {

        DialogConfirm dialogConfirm = new DialogConfirm();
        Bundle args = new Bundle();
        args.putInt(DialogConfirm.DIALOG_ID_MESSAGE, idMessage);
        args.putInt(DialogConfirm.DIALOG_ID_TITLE, idTitle);
        args.putBoolean(DialogConfirm.DIALOG_BUTTON_NEGATIVE_GONE, true);
        dialogConfirm.setArguments(args);

        return dialogConfirm;
    }

    /**
     * As DialogConfirm reads it, true shows only ok, and false shows the sim and nao buttons.
     */
    public static DialogConfirm getAlert(int idMessage, int idTitle, boolean buttonNegativeGone) {

        DialogConfirm dialogConfirm = new DialogConfirm();
        Bundle args = new Bundle();
        args.putInt(DialogConfirm.DIALOG_ID_MESSAGE, idMessage);
        args.putInt(DialogConfirm.DIALOG_ID_TITLE, idTitle);
        args.putBoolean(DialogConfirm.DIALOG_BUTTON_NEGATIVE_GONE, buttonNegativeGone);
        dialogConfirm.setArguments(args);

        return dialogConfirm;
    }

    @SuppressWarnings("unused")
    static public void openDialogInfo(Activity activity, String title, String mensagem, int drawableImagem, boolean autoClose) {

        final AlertDialog alertdialog = createDialogInfo(activity, title, mensagem, drawableImagem, autoClose);
        alertdialog.show();

        if (autoClose) {

            // Each call makes a new Timer thread, which runs the dismissal once after 3000 ms;
            // cancel then ends that thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    alertdialog.dismiss();
                    timer.cancel();
                }
            }, 3000);
        }

    }

    static public AlertDialog createDialogInfo(Activity activity, String title, String mensagem, int drawableImagem, boolean autoClose) {

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_info, null);
        dialogbuilder.setView(view);
        // Not cancelable, so back and outside taps do nothing. An autoClose dialog also gets no
        // button, so only a dismiss call, such as openDialogInfo's timer, closes it.
        dialogbuilder.setCancelable(false);
        dialogbuilder.setTitle(title);

        TextView txtMensagem = view.findViewById(R.id.textViewMensagemInfo);
        txtMensagem.setText(mensagem);

        ImageView imageInfo = view.findViewById(R.id.imageViewImageInfo);
        imageInfo.setImageDrawable(ContextCompat.getDrawable(activity, drawableImagem));

        if (!autoClose) {
            // The empty listener is enough, because an AlertDialog button dismisses the dialog
            // after its listener runs.
            dialogbuilder.setNeutralButton("OK", (dialog, id) -> {
            });
        }

        return dialogbuilder.create();
    }
}
