/*
 * When the AlertDialog appears, installs a ClickHandler on its positive button that is built from
 * the button list, the activity, the dialog and the callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import pro.fennovio.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final ArrayList buttons;
    public final Function1 callback;
    public final AlertDialog dialog;

    public final MainActivity activity;

    public DialogShowListener(AlertDialog alertdialog, ArrayList arraylist, MainActivity mainactivity, Function1 function1) {
        dialog = alertdialog;
        buttons = arraylist;
        activity = mainactivity;
        callback = function1;
    }

    @Override
    public final void onShow(DialogInterface dialoginterface) {
        AlertDialog alertdialog = dialog;
        // -1 is DialogInterface.BUTTON_POSITIVE, and getButton returns null until the dialog is
        // shown. A listener set directly on the button replaces the dialog's own handler, so a
        // click no longer dismisses the dialog by itself.
        alertdialog.getButton(-1).setOnClickListener(new ClickHandler(buttons, activity, alertdialog, callback, 0));
    }
}
