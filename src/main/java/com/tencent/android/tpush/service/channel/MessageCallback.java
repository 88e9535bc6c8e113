package com.tencent.android.tpush.service.channel;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.service.channel.exception.ChannelException;

/**
 * What becomes of a request on the push channel; called on the channel's thread.
 */
public interface MessageCallback {

    /**
     * Called after the request's frame was written in full; the answer may still never come.
     */
    void onSent(JceStruct packet, ChannelStatistics statistics);

    /** The server's answer: its result code and, when mapped, its struct. */
    void onResponse(JceStruct packet, int ret, JceStruct response, ChannelStatistics statistics);

    /**
     * The request was not delivered or not answered; ex.errorCode says why.
     */
    void onSendFailed(JceStruct packet, ChannelException ex, ChannelStatistics statistics);
}
