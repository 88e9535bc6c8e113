package com.tencent.android.tpush.service.channel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What a client has seen: the latest value recorded for each key (1 bytes moved so far, 2 error
 * code of a lost connection, 3 round trip of the last request in ms).
 */
public class ChannelStatistics {
    private final ConcurrentHashMap<Integer, Long> mValues = new ConcurrentHashMap<Integer, Long>();

    public static ChannelStatistics create() {
        return new ChannelStatistics();
    }

    /**
     * Only the latest value per key is kept; a later record overwrites an earlier one.
     */
    public void record(int key, Long value) {
        mValues.put(key, value);
    }

    /** True while no error was recorded. */
    public boolean isSuccess() {
        // Once key 2 is recorded it stays, so a client that lost its connection never reports
        // success again.
        return !mValues.containsKey(2);
    }

    public long getSize() {
        return get(1);
    }

    public long getDuration() {
        return get(3);
    }

    private long get(int key) {
        Long value = mValues.get(key);
        // A key never recorded reads as 0.
        return value == null ? 0 : value;
    }
}
