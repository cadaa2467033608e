package com.selnelix.ventus.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selnelix.ventus.interfcae.AlertDialogCallBack;

/**
 * Shows an alert whose OK hands its id to the callback.
 */
public class AlertDialogManager {

    /**
     * @param cancelable whether back or a touch outside may cancel it, which calls onCancel
     * @param success    a success alert gets the info icon, any other the alert icon
     */
    public void showAlertDialog(Context context, String title, String message, boolean cancelable, boolean success,
                                final AlertDialogCallBack callBack, final String id) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(success ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess(id, null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.onCancel();
                    }
                })
                .show();
    }
}
