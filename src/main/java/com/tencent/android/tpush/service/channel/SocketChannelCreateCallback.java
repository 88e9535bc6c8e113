/*
 * Receives the result of opening a socket for PushChannel and updates the channel under its lock.
 * On success it picks a client class from the strategy's proxy settings, resets heartbeat timing
 * when the server address changes, registers the new client in a fresh requestsByClient map and
 * flushes pending requests. On failure it either retries once through connect(), governed by
 * shouldRetryCheckClient, or fails every pending request. Both paths clear the connecting flag
 * first.
 */
package com.tencent.android.tpush.service.channel;

import com.tencent.android.tpush.horse.CreateSocketChannelCallback;
import com.tencent.android.tpush.horse.data.StrategyItem;
import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.PushDispatcher;
import com.tencent.android.tpush.service.PushServiceManager;
import com.tencent.android.tpush.service.util.NetworkTypeHelper;
import com.tencent.android.tpush.service.util.NetworkUtils;
import com.tencent.android.tpush.service.channel.client.HeartbeatChannelClient;
import com.tencent.android.tpush.service.channel.client.SimpleChannelClient;
import com.tencent.android.tpush.service.channel.exception.ChannelException;

import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

class SocketChannelCreateCallback implements CreateSocketChannelCallback {
    final PushChannel channel;

    SocketChannelCreateCallback(PushChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onFailure(int err, String msg) {

        TLog.d(PushChannel.TAG, ">>> ICreateSocketChannelCallback.onFailure"
                        + ", err="
                        + err
                        + "msg:"
                        + msg
        );

        synchronized (this.channel) {
            TLog.d(
                            PushChannel.TAG,
                            ">>> ICreateSocketChannelCallback.onFailure>>APNUtil.checkNetWork(PushServiceManager.getContext())"
                                            + NetworkUtils
                                            .isNetworkAvailable(PushServiceManager.getContext())
                                            + "@@shouldRetryCheckClient:"
                                            + this.channel.shouldRetryCheckClient);
            this.channel.connecting = false;

            // After a successful connection the flag is true, so the first failure with the
            // network up takes the else branch, clears the flag and reconnects. A second failure
            // then finds the flag false and fails all pending requests with fresh statistics.
            if (!NetworkUtils.isNetworkAvailable(PushServiceManager.getContext())
                            || !this.channel.shouldRetryCheckClient) {
                ChannelException ex = new ChannelException(err, msg);
                for (ChannelRequest request : this.channel.pendingRequests) {
                    if (request.callback != null) {
                        request.callback.onSendFailed(request.packet, ex,
                                        ChannelStatistics.create());
                    }
                }

                this.channel.pendingRequests.clear();
            } else {
                this.channel.shouldRetryCheckClient = false;
                this.channel.connect();
            }

            // This runs whenever the flag is false and the network is up. That includes right
            // after a retry has been started, and also right after the pending queue was cleared,
            // when nothing is left to process.
            if (!this.channel.shouldRetryCheckClient
                            && NetworkUtils.isNetworkAvailable(PushServiceManager.getContext())) {
                this.channel.processPendingRequests();
            }
        }
    }

    @Override
    public void onSuccess(SocketChannel socketChannel, StrategyItem strategyItem) {

        TLog.d(PushChannel.TAG, ">>> ICreateSocketChannelCallback.onSuccess: socketChannel("
                        + socketChannel
                        + "), current strategy item("
                        + strategyItem
                        + ")");

        synchronized (this.channel) {
            this.channel.connecting = false;

            try {
                // Heartbeat timing is reset only when the server IP differs from the one last
                // stored, so reconnecting to the same server keeps the interval that heartbeat
                // responses have grown.
                if (!PushChannel.strategyKey.equals(strategyItem.getServerIp())) {
                    // Heartbeat interval depends on the current network type
                    switch (NetworkTypeHelper
                                    .getNetworkType(PushServiceManager.getContext())) {
                        case 1:
                            PushChannel.currentInterval = PushChannel.baseInterval;
                            break;
                        case 2:
                            PushChannel.currentInterval = PushChannel.baseInterval / 2;
                            break;
                        case 3:
                            PushChannel.currentInterval = PushChannel.baseInterval;
                            break;
                        case 4:
                            PushChannel.currentInterval = PushChannel.baseInterval;
                            break;
                    }

                    PushChannel.heartbeatFactor = 2;
                    PushChannel.strategyKey = strategyItem.getServerIp();
                }

                // An HTTP proxy gets a HeartbeatChannelClient, which also receives the server IP
                // and port. Any other proxy gets a SimpleChannelClient, and a direct connection
                // gets the plain ChannelClient.
                if (strategyItem.isProxy()) {
                    if (strategyItem.isHttpProxy()) {
                        this.channel.client = new HeartbeatChannelClient(
                                        socketChannel,
                                        PushChannel.getListener(),
                                        strategyItem.getServerIp(),
                                        strategyItem.getServerPort());
                    } else {
                        this.channel.client = new SimpleChannelClient(
                                        socketChannel,
                                        PushChannel.getListener());
                    }
                } else {
                    this.channel.client = new com.tencent.android.tpush.service.channel.client.ChannelClient(
                                    socketChannel,
                                    PushChannel.getListener());
                }
                TLog.d(PushChannel.TAG, ">>> ICreateSocketChannelCallback.onSuccess >>> create client("
                                + this.channel.client
                                + ")");

                // At most one request is taken from PushDispatcher here, and it is passed to
                // scheduleRequest before the client is started.
                ChannelRequest request = PushDispatcher.getInstance().pollRequest();
                if (request != null) {
                    PushChannel.scheduleRequest(this.channel, 0, request);
                }

                this.channel.client.start();
                // Clearing drops the maps of earlier clients without calling their callbacks. The
                // new client gets an empty map, so later lookups for this client find one.
                this.channel.requestsByClient.clear();
                this.channel.requestsByClient
                                .put(this.channel.client,
                                                new ConcurrentHashMap<Integer, ChannelRequest>());
                this.channel.processPendingRequests();
                // Setting the flag last re-arms the single retry for the next failure. If any step
                // above throws, the exception is only logged and the flag keeps its previous
                // value.
                this.channel.shouldRetryCheckClient = true;
            } catch (Exception e) {
                TLog.e(PushChannel.TAG,
                                ">>> ICreateSocketChannelCallback.onSuccess >>> exception occur!",
                                e);
            }
        }
    }
}
