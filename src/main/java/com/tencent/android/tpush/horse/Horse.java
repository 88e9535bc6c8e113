/*
 * Opens a blocking TCP connection to the push server away from the caller's thread. The outcome
 * goes to CreateSocketChannelCallback on that new thread, not on the channel's handler thread.
 */
package com.tencent.android.tpush.horse;

import com.tencent.android.tpush.horse.data.StrategyItem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

/**
 * The connection step: on a thread of its own, resolves the server's host, opens a socket channel
 * to it and reports to the callback (error 10101 when it cannot).
 */
public final class Horse {
    private static final int CONNECT_TIMEOUT = 10000;

    public static void createSocketChannel(final String host, final int port,
                    final CreateSocketChannelCallback callback) {
        new Thread("horse") {
            @Override
            public void run() {
                // Building the address runs the DNS lookup, which is one reason this runs on its
                // own thread; a failed lookup leaves the address unresolved instead of throwing.
                InetSocketAddress address = new InetSocketAddress(host, port);
                SocketChannel channel = null;
                try {
                    if (address.isUnresolved()) {
                        throw new UnknownHostException(host);
                    }
                    channel = SocketChannel.open();
                    channel.socket().connect(address, CONNECT_TIMEOUT);
                } catch (IOException e) {
                    // Closes a channel that was opened before the connect failed or timed out
                    // after 10000 ms, so the socket does not stay open.
                    try {
                        if (channel != null) {
                            channel.close();
                        }
                    } catch (IOException ignored) {
                    }
                    callback.onFailure(10101, e.toString());
                    return;
                }
                // Reports the resolved IP rather than the host name, with PROXY_NONE, so isProxy()
                // is false for this item.
                callback.onSuccess(channel, new StrategyItem(address.getAddress().getHostAddress(),
                                port, StrategyItem.PROXY_NONE));
            }
        }.start();
    }
}
