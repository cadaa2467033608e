package com.selnelix.ventus.bluetooth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class SamplesUtils {

    /**
     * Shows an indeterminate progress dialog with the message while work runs on a background
     * thread, and dismisses it through the handler when the work ends; the dismiss listener then
     * runs. A cancelable dialog can be dismissed by the user before that.
     */
    public static void indeterminate(Context context, final Handler handler, String message, final Runnable work,
                                     DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
        final ProgressDialog dialog = ProgressDialog.show(context, null, message, true, cancelable);
        dialog.setOnDismissListener(dismissListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }
}
