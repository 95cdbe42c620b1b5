/*
 * Stand-in for the Umeng push SDK (a push service, not to be had here). It registers nothing with
 * any server; it only switches its own flag and reports back on the main thread, as the SDK's
 * callbacks do.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private static PushAgent instance;
    private boolean enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered("local-device");
            }
        });
    }

    public void disable(final IUmengUnregisterCallback callback) {
        enabled = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUnregistered("local-device");
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }
}
