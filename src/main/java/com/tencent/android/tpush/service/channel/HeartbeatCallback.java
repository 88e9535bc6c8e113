/*
 * Handles the outcome of a heartbeat request: a response lengthens the shared heartbeat interval,
 * and both outcomes are reported to ReportManager with the size and duration taken from the
 * statistics.
 */
package com.tencent.android.tpush.service.channel;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.channel.exception.ChannelException;
import com.tencent.android.tpush.service.report.ReportItem;
import com.tencent.android.tpush.service.report.ReportManager;

class HeartbeatCallback implements MessageCallback {
    final PushChannel channel;

    HeartbeatCallback(PushChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onSent(JceStruct packet, ChannelStatistics statistics) {

    }

    @Override
    public void onResponse(
                    JceStruct packet,
                    int ret,
                    JceStruct response,
                    ChannelStatistics statistics) {
        ReportItem reportItem;
        // Locked on the channel because the interval and factor are static fields that
        // SocketChannelCreateCallback also sets under the same lock.
        synchronized (this.channel) {
            // A negative factor is reset to 2 before use. The interval then grows by
            // currentInterval / (10 * factor); for example, 200 grows by 200 / 20 = 10 to 210, so
            // each answered heartbeat stretches the interval by about a twentieth.
            if (PushChannel.heartbeatFactor < 0) {
                PushChannel.heartbeatFactor = 2;
            }
            PushChannel.currentInterval += PushChannel.currentInterval
                            / (10 * PushChannel.heartbeatFactor);
        }
        reportItem = new ReportItem(statistics.isSuccess() ? 1 : 0, 0, 0, 8,
                        statistics.getSize(), statistics.getDuration(), "");
        ReportManager.getInstance().report(reportItem);
        TLog.d(PushChannel.TAG, ">>> heartbeatCallBack onResponse： " + ret);
    }

    @Override
    public void onSendFailed(JceStruct packet, ChannelException ex, ChannelStatistics statistics) {
        TLog.d(PushChannel.TAG, ">>> heartbeatCallBack onMessageSendFailed " + ex.errorCode + ","
                        + ex.getMessage());

        ReportManager.getInstance().report(
                        new ReportItem(statistics.isSuccess() ? 2 : 1, 1, 0, 8, statistics
                                        .getSize(),
                                        statistics.getDuration(), ""));
    }
}
