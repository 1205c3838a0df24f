/*
 * Builds alert and progress dialogs with the given texts and listeners. Every method only creates
 * the dialog, so the caller must call show.
 */
package com.draletor.nexus.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogFactory {

    public static Dialog createDialog1Button(Context context, String title, String message, String button,
                                             DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .create();
    }

    public static Dialog createDialog2Button(Context context, String title, String message, String button1,
                                             String button2, DialogInterface.OnClickListener listener1,
                                             DialogInterface.OnClickListener listener2) {
        // button1 is the positive button and button2 the negative one; a null listener still
        // closes the dialog on click.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button1, listener1)
                .setNegativeButton(button2, listener2)
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Indeterminate shows a spinner with no progress value.
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static Dialog createGenericErrorDialog(Context context, String message) {
        // With a null listener, the single button just closes the dialog.
        return createDialog1Button(context, "出错啦!", message, "确定", null);
    }
}
