package com.tencent.android.tpush.service.config;

/**
 * Settings of the push channel's requests.
 */
public final class MessageConfig {
    /** How long (ms) a request may wait for its answer; the channel takes at least 15000. */
    public static long messageExpires = 30000L;
}
