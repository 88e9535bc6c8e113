/*
 * Completes the channel's currentRequest when its response arrives, instead of looking the request
 * up by id. The time elapsed since its sendTime is recorded on the client's statistics, its expiry
 * checker is cancelled, and onResponse receives the result code with a null response struct.
 */
package com.tencent.android.tpush.service.channel;

import com.tencent.android.tpush.service.channel.client.ChannelClient;
import com.tencent.android.tpush.service.channel.packet.ResponsePacket;

// 回调专用runnable类
class SendCallbackRunnable implements Runnable {
    final PushChannel channel;
    /**
     * The channel client that received the response
     * 
     * @see ChannelClient
     */
    private ChannelClient client;
    /**
     * The response to the client
     * 
     * @see ResponsePacket
     */
    private ResponsePacket response;

    public SendCallbackRunnable(PushChannel channel, ChannelClient client, ResponsePacket response) {
        this.channel = channel;
        this.client = null;
        this.response = null;
        this.client = client;
        this.response = response;
    }

    @Override
    public void run() {
        // channel.currentRequest is read when the task runs, so the request completed is whichever
        // one is current at execution time, not when the task was posted.
        long elapsed = System.currentTimeMillis()
                        - this.channel.currentRequest.sendTime;
        ChannelStatistics statistics = this.client.getStatistics();
        statistics.record(3, Long.valueOf(elapsed));

        MessageCallback callback = this.channel.currentRequest.callback;
        if (callback != null) {
            ExpiredMessageChecker checker = this.channel.expiredCheckers
                            .remove(this.channel.currentRequest);
            this.channel.handler.removeCallbacks(checker);
            callback.onResponse(this.channel.currentRequest.packet,
                            this.response.getResultCode(), null, statistics);
        }
    }
}
