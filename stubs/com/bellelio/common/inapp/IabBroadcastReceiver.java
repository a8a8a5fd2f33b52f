/* Stand-in for the in-app billing client (a billing service, not rebuilt): it answers unpaid. */
package com.bellelio.common.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IabBroadcastReceiver extends BroadcastReceiver {
    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
