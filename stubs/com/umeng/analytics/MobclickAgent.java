/* Stand-in for Umeng's analytics SDK (an analytics service, not rebuilt): called members only. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Log only; nothing reaches Umeng's service here.
 */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    /** Records the event in the log, with the thread that sent it. */
    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId + " on " + Thread.currentThread().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }
}
