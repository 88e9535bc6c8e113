/*
 * Fails the requests affected by a broken connection, run as a task after a client reports a
 * ChannelException. It first walks the failed client's entry in PushChannel.requestsByClient,
 * then, under the channel's lock, the channel-wide pendingRequests queue. For each request with a
 * callback it records the time elapsed since sending, cancels the request's ExpiredMessageChecker
 * on the channel handler and calls onSendFailed with the stored exception. Both collections are
 * emptied afterwards, so requests without a callback are dropped silently.
 */
package com.tencent.android.tpush.service.channel;

import com.tencent.android.tpush.service.channel.client.ChannelClient;
import com.tencent.android.tpush.service.channel.exception.ChannelException;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

// 连接断开后运行的Runnable类
class ChannelFailureRunnable implements Runnable {
    final PushChannel channel;
    /**
     * The channel client whose connection failed
     * 
     * @see ChannelClient
     */
    private ChannelClient client;
    /**
     * The exception reported to the affected requests
     * 
     * @see ChannelException
     */
    private ChannelException exception;

    public ChannelFailureRunnable(PushChannel channel, ChannelClient client, ChannelException exception) {
        this.channel = channel;
        this.client = null;
        this.exception = null;
        this.client = client;
        this.exception = exception;
    }

    @Override
    public void run() {
        // One timestamp serves every request, so all elapsed times in this run are measured
        // against the same instant; for example, a sendTime of 1000 and a now of 1800 records 800.
        long now = System.currentTimeMillis();
        ChannelStatistics statistics = this.client.getStatistics();
        ConcurrentHashMap clientRequests = this.channel.requestsByClient
                        .get(this.client);
        if (clientRequests != null) {
            Iterator it = clientRequests.values().iterator();
            ChannelRequest request = null;
            ExpiredMessageChecker expiredMessageChecker = null;
            while (it.hasNext()) {
                request = (ChannelRequest) it.next();
                MessageCallback callback = request.callback;
                if (callback != null) {
                    statistics.record(3, Long.valueOf(now - request.sendTime));
                    expiredMessageChecker = this.channel.expiredCheckers
                                    .remove(request);
                    // Removing the checker first keeps the expiry timeout from firing a second
                    // failure for a request already reported here.
                    this.channel.handler.removeCallbacks(expiredMessageChecker);
                    callback.onSendFailed(request.packet, this.exception, statistics);
                }
            }
            // The map is cleared after the loop rather than entry by entry; a later response for
            // one of these ids finds no request in NetCallBackRunnable and is ignored there.
            clientRequests.clear();
        }
        // 只有client不为null，并且client的连接未被关闭，才将pendingRequests队列中的请求回调为失败
        if ((this.channel.client != null) && (!this.channel.client.isClosed())) {
            synchronized (this.channel) {
                Iterator pendingIt = this.channel.pendingRequests.iterator();
                ChannelRequest request = null;
                ExpiredMessageChecker expiredMessageChecker = null;

                while (pendingIt.hasNext()) {
                    request = (ChannelRequest) pendingIt.next();
                    MessageCallback callback = request.callback;
                    if (callback != null) {
                        statistics.record(3, Long.valueOf(now - request.sendTime));
                        expiredMessageChecker = this.channel.expiredCheckers
                                        .remove(request);
                        this.channel.handler.removeCallbacks(expiredMessageChecker);
                        callback.onSendFailed(request.packet, this.exception, statistics);
                    }
                }
                this.channel.pendingRequests.clear();
            }
        }
    }
}
