package com.tencent.android.tpush.service.channel.client;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * A client through a plain relay proxy, which may drop an idle link without a word: TCP keep-alive
 * lets the loss be noticed.
 */
public class SimpleChannelClient extends ChannelClient {

    public SimpleChannelClient(SocketChannel channel, Listener listener) throws IOException {
        super(channel, listener);
        // Keep-alive probes make a silently dropped link fail the read, which is then reported as
        // a lost connection.
        channel.socket().setKeepAlive(true);
    }
}
