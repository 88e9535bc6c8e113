/*
 * Turns a received packet into a JceStruct and hands it to PushDispatcher together with the
 * receiving client's statistics. No request lookup or expiry checker is involved, so the packet is
 * handled independently of any outstanding request.
 */
package com.tencent.android.tpush.service.channel;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.PushDispatcher;
import com.tencent.android.tpush.service.channel.client.ChannelClient;
import com.tencent.android.tpush.service.channel.packet.ResponsePacket;
import com.tencent.android.tpush.service.channel.protocol.ProtocolMapper;
import com.tencent.android.tpush.service.channel.exception.CommandMappingException;

class PushMessageRunnable implements Runnable {
    final PushChannel channel;
    /**
     * The channel client that received the message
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

    public PushMessageRunnable(PushChannel channel, ChannelClient client, ResponsePacket response) {
        this.channel = channel;
        this.client = null;
        this.response = null;
        this.client = client;
        this.response = response;
    }

    // 分发收到的推送消息。
    @Override
    public void run() {
        JceStruct msg = null;
        try {
            TLog.d(PushChannel.TAG, "PushMessageRunnable create message");
            // The struct type comes from the response's command. A command that ProtocolMapper
            // cannot map throws CommandMappingException, which is only logged, so that packet is
            // never dispatched and nothing else is notified.
            msg = ProtocolMapper.createStruct(this.response.getCommand(),
                            this.response.getData());
            PushDispatcher
                            .getInstance()
                            .dispatch(
                                            msg,
                                            this.client.getStatistics());
        } catch (CommandMappingException e) {
            // The empty message leaves the stack trace as the only detail in the log entry.
            TLog.e(PushChannel.TAG, "", e);
        }
    }
}
