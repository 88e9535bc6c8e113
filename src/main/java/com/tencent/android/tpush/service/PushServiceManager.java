package com.tencent.android.tpush.service;

import android.content.Context;

import com.tencent.android.tpush.service.channel.PushChannel;

/**
 * The push service: keeps the application's context and runs the push channel.
 */
public final class PushServiceManager {
    private static Context sContext;

    public static void start(Context context) {
        // Only the application context is kept, so the static field holds no activity.
        sContext = context.getApplicationContext();
        // Creates the channel, or a new one if the thread of the last one has ended.
        PushChannel.getInstance();
    }

    public static Context getContext() {
        return sContext;
    }
}
