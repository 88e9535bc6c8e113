/*
 * Runs the proxy handshake synchronously inside start() on the caller's thread, then hands the
 * open tunnel to ChannelClient's ordinary frame reader.
 */
package com.tencent.android.tpush.service.channel.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A client through an HTTP proxy: before any frame, asks the proxy for a tunnel to the push server
 * (CONNECT) and waits for its 200 answer.
 */
public class HeartbeatChannelClient extends ChannelClient {
    private final String mServerIp;
    private final int mServerPort;

    public HeartbeatChannelClient(SocketChannel channel, Listener listener, String serverIp,
                    int serverPort) {
        super(channel, listener);
        mServerIp = serverIp;
        mServerPort = serverPort;
    }

    @Override
    public void start() throws IOException {
        String target = mServerIp + ":" + mServerPort;
        try {
            write(ByteBuffer.wrap(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target
                            + "\r\n\r\n").getBytes("ISO-8859-1")));
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time so nothing after the header's blank line is consumed, which
            // leaves the first frame for the reader thread.
            while (head.indexOf("\r\n\r\n") < 0) {
                head.append((char) readFully(1).get());
            }
            // Accepts only a 200 status, such as "HTTP/1.1 200 Connection established"; a 407
            // reply fails.
            if (!head.toString().matches("HTTP/\\S+ 200\\b[\\s\\S]*")) {
                throw new IOException("proxy refused the tunnel: " + head);
            }
        } catch (IOException e) {
            // close() marks the client closed without calling the listener, so the caller learns
            // of the failure only from the rethrown exception.
            close();
            throw e;
        }
        super.start();
    }
}
