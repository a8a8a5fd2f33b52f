/*
 * Wraps one non-cancelable progress dialog; showing or hiding it twice in a row does nothing the
 * second time, because each call first checks whether it is already showing.
 */
package com.bellelio.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a video ad opens.
 */
public final class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context, String message) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back cannot close it, so it stays up until hideLoading is called.
        dialog.setCancelable(false);
    }

    public void showLoading() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideLoading() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
