/*
 * Delivers a response packet to the request it answers, run as a task for the client that received
 * it. The request is found in that client's map in PushChannel.requestsByClient by the response's
 * request id. Its expiry checker is cancelled and the entry removed before the callback runs.
 * ProtocolMapper then turns the payload into a JceStruct from the command and data. A missing map
 * or missing request means the response is dropped.
 */
package com.tencent.android.tpush.service.channel;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.channel.client.ChannelClient;
import com.tencent.android.tpush.service.channel.packet.ResponsePacket;
import com.tencent.android.tpush.service.channel.protocol.ProtocolMapper;
import com.tencent.android.tpush.service.channel.exception.ChannelException;
import com.tencent.android.tpush.service.channel.exception.CommandMappingException;

import java.util.concurrent.ConcurrentHashMap;

// 回调专用runnable类
class NetCallBackRunnable implements Runnable {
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

    public NetCallBackRunnable(PushChannel channel, ChannelClient client, ResponsePacket response) {
        this.channel = channel;
        this.client = null;
        this.response = null;
        this.client = client;
        this.response = response;
    }

    @Override
    public void run() {
        ConcurrentHashMap clientRequests = this.channel.requestsByClient
                        .get(this.client);
        // No map exists for a client that has been replaced, since a new connection clears
        // requestsByClient and registers only the new client.
        if (clientRequests != null) {
            ChannelRequest request = (ChannelRequest) clientRequests
                            .get(Integer.valueOf(this.response.getRequestId()));
            if (request == null) {
                TLog.w(PushChannel.TAG, "NetCallBackRunnable >>> 请求已被回调过，响应对应的request不存在。"
                                + this.response);
                return;
            }
            ExpiredMessageChecker expiredMessageChecker = this.channel.expiredCheckers
                            .remove(request);
            this.channel.handler.removeCallbacks(expiredMessageChecker);
            // The entry is removed before the callback so that a later ChannelFailureRunnable on
            // this client cannot report the same request as failed.
            clientRequests.remove(Integer.valueOf(this.response.getRequestId()));
            MessageCallback callback = request.callback;
            if (callback != null) {
                // Elapsed time is recorded only when a callback exists, unlike in
                // SendCallbackRunnable, which records it unconditionally.
                long elapsed = System.currentTimeMillis() - request.sendTime;
                ChannelStatistics statistics = this.client.getStatistics();
                statistics.record(3, Long.valueOf(elapsed));
                try {
                    // When the response cannot be mapped to a struct, the request fails, as it has
                    // already been removed and would not fail or expire later.
                    JceStruct resMsg = ProtocolMapper.createStruct(response.getCommand(),
                                                    this.response.getData());
                    callback.onResponse(request.packet, this.response.getResultCode(), resMsg,
                                    statistics);
                } catch (CommandMappingException e) {
                    TLog.e(PushChannel.TAG,
                                    "NetCallBackRunnable >>> createResponseMessage fail for packet:"
                                                    + this.response);
                    // The new exception carries code 10108 and the mapping error's message, and is
                    // reported through the same callback instead of onResponse.
                    callback.onSendFailed(request.packet,
                                    new ChannelException(10108, e.getMessage()), statistics);
                }
            }
        }
    }
}
