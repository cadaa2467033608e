/*
 * Callback pair for a dialog: a key/value result on success, or a cancel.
 */
package com.selnelix.ventus.interfcae;

public interface AlertDialogCallBack {
    public void onSuccess(String key, Object value);

    public void onCancel();
}
