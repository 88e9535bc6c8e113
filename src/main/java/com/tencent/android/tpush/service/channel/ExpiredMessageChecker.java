/*
 * Sweeps a PushChannel for requests that have waited too long for a response and fails them. It
 * walks the per-client maps of sent requests, then the channel's pending queue while holding the
 * channel's lock. Each expired request gets a timeout error through its callback and is removed.
 * If any callback was notified, the channel's client is recreated after both sweeps. It also
 * tracks the smallest time left before a remaining request expires.
 */
package com.tencent.android.tpush.service.channel;

import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.config.MessageConfig;
import com.tencent.android.tpush.service.channel.client.ChannelClient;
import com.tencent.android.tpush.service.channel.exception.ChannelException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ExpiredMessageChecker
        implements Runnable
{
    final PushChannel channel;

    ExpiredMessageChecker(PushChannel pushChannel)
    {
        this.channel = pushChannel;
    }

    @Override
    public void run() {
        TLog.d(PushChannel.TAG, ">>> checkExpiredTpnsMessage, message size:" + this.channel.pendingRequests
                .size());
        long now = System.currentTimeMillis();
        long minRemaining = Long.MAX_VALUE;
        boolean shouldRecreate = false;
        long expires = MessageConfig.messageExpires;
        // The configured expiry has a floor of 15000 ms, so a setting of 5000 still waits 15
        // seconds before failing a request.
        if (expires < 15000L) {
            expires = 15000L;
        }
        // One exception with code 10107 is shared by every sent request that times out in this
        // pass; pending requests get code 10106 below.
        ChannelException sentTimeoutException = new ChannelException(10107, "TpnsMessage wait for response timeout!");
        for (Iterator clientIterator = this.channel.requestsByClient.keySet().iterator(); clientIterator.hasNext(); ) {
            ChannelClient client = (ChannelClient)clientIterator.next();
            ConcurrentHashMap sentMap = this.channel.requestsByClient.get(client);
            Iterator entryIterator = sentMap.entrySet().iterator();
            TLog.d(PushChannel.TAG, ">>> checkExpiredTpnsMessage, client(" + client + ") sentMessage size:" + sentMap.size());
            ChannelStatistics clientStatistics = client.getStatistics();
            while (entryIterator.hasNext()) {
                ChannelRequest request = (ChannelRequest)((Map.Entry)entryIterator.next()).getValue();
                long elapsed = now - request.sendTime;
                // Elapsed time is recorded under statistic key 3 for every sent request, whether
                // it has expired or not.
                clientStatistics.record(3, Long.valueOf(elapsed));
                TLog.i(">>> checkExpiredTpnsMessage","timeout=" + elapsed + " channelMessageExpires=" + expires);
                // A negative elapsed time, where the send time is later than now, skips the
                // request without expiring it.
                if (elapsed < 0L) {
                    continue;
                }
                if (elapsed > expires) {
                    MessageCallback callback = request.callback;
                    if (callback != null) {
                        shouldRecreate = true;
                        callback.onSendFailed(request.packet, sentTimeoutException, clientStatistics);
                        // Clearing the callback means onSendFailed is called at most once for this
                        // request.
                        request.callback = null;
                    }
                    entryIterator.remove();
                    continue;
                }
                // Keeps the least time left; with expires 15000 and elapsed 12000, minRemaining
                // becomes 3000 if it was larger.
                if (expires - elapsed >= minRemaining) continue; minRemaining = expires - elapsed;
            }
        }

        ChannelStatistics pendingStatistics = null;
        ChannelException pendingTimeoutException = new ChannelException(10106, "TpnsMessage wait for response timeout!");
        // Pending requests are iterated under the channel's monitor, unlike the sent maps above.
        synchronized (this.channel) {
            Iterator pendingIterator = this.channel.pendingRequests.iterator();
            while (pendingIterator.hasNext()) {
                ChannelRequest request = (ChannelRequest)pendingIterator.next();
                // Pending requests have not been sent, so their age counts from createTime.
                long elapsed = now - request.createTime;
                TLog.d(">>> checkExpiredTpnsMessage","timeout=" + elapsed + " channelMessageExpires=" + expires);
                if (elapsed < 0L) {
                    continue;
                }
                if (elapsed > expires) {
                    MessageCallback callback = request.callback;
                    if (callback != null) {
                        // Statistics are fetched once, from the current client or a new object if
                        // there is none, so only the first expired request's elapsed time is
                        // recorded.
                        if (pendingStatistics == null) {
                            if (this.channel.client != null)
                                pendingStatistics = this.channel.client.getStatistics();
                            else {
                                pendingStatistics = new ChannelStatistics();
                            }
                            pendingStatistics.record(3, Long.valueOf(elapsed));
                        }
                        shouldRecreate = true;
                        callback.onSendFailed(request.packet, pendingTimeoutException, pendingStatistics);
                        request.callback = null;
                    }
                    pendingIterator.remove();
                } else {
                    if (expires - elapsed >= minRemaining) continue; minRemaining = expires - elapsed;
                }
            }
        }

        // Expired requests without a callback are dropped without causing a recreate.
        if (shouldRecreate) {
            this.channel.recreateClient();
        }
        TLog.d(PushChannel.TAG, "<<< checkExpiredTpnsMessage，shoud reCreateClient=" + shouldRecreate);
    }
}
