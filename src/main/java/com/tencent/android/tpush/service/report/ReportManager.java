package com.tencent.android.tpush.service.report;

import com.tencent.android.tpush.service.channel.PushChannel;

/**
 * Passes report items on to the push server over the push channel; nobody waits for their answer.
 */
public class ReportManager {
    private static final ReportManager sInstance = new ReportManager();

    public static ReportManager getInstance() {
        return sInstance;
    }

    public void report(ReportItem item) {
        // The null callback means the server's answer, or a failed send, is never handled here.
        PushChannel.getInstance().sendRequest(item, null);
    }
}
