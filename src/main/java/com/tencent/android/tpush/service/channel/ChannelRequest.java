package com.tencent.android.tpush.service.channel;

import com.qq.taf.jce.JceStruct;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request on the push channel: the struct to send, the callback told of its fate (null when
 * nobody waits), and its creation and send times.
 */
public class ChannelRequest {
    /**
     * One counter shared by all requests, so ids are unique on every client. 0 is never handed out
     * until the counter wraps.
     */
    private static final AtomicInteger sLastId = new AtomicInteger();

    /** Key of the request in the server's answer, from 1 on. */
    final int requestId = sLastId.incrementAndGet();
    final JceStruct packet;
    MessageCallback callback;
    long createTime = System.currentTimeMillis();
    /**
     * 0 until the request is written on a client.
     */
    long sendTime;

    public ChannelRequest(JceStruct packet, MessageCallback callback) {
        this.packet = packet;
        this.callback = callback;
    }
}
