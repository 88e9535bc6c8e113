package com.tencent.android.tpush.service.channel.client;

import com.tencent.android.tpush.service.channel.ChannelStatistics;
import com.tencent.android.tpush.service.channel.exception.ChannelException;
import com.tencent.android.tpush.service.channel.packet.ResponsePacket;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One connection to the push server. A frame, both ways: int length of the rest, byte type (0
 * request, 1 response, 2 push), int request id, short command, int result code, then the struct's
 * bytes. A thread reads the server's frames and hands them to the listener; a lost connection is
 * reported once, with error 10105.
 */
public class ChannelClient {

    /** Told of the server's frames and of a lost connection, on the client's reading thread. */
    public interface Listener {
        void onResponse(ChannelClient client, ResponsePacket response);

        void onPush(ChannelClient client, ResponsePacket message);

        void onFailure(ChannelClient client, ChannelException ex);
    }

    private static final byte TYPE_REQUEST = 0;
    private static final byte TYPE_PUSH = 2;
    /**
     * The header after the length field: 1 byte type + 4 id + 2 command + 4 result = 11 bytes.
     */
    private static final int HEAD = 11;
    /**
     * Caps a frame at 1 MiB, so a corrupt length cannot make the reader allocate without bound.
     */
    private static final int MAX_FRAME = 1 << 20;

    private final SocketChannel mChannel;
    private final Listener mListener;
    private final ChannelStatistics mStatistics = ChannelStatistics.create();
    private final AtomicLong mBytes = new AtomicLong();
    private final AtomicBoolean mClosed = new AtomicBoolean();

    public ChannelClient(SocketChannel channel, Listener listener) {
        mChannel = channel;
        mListener = listener;
    }

    public ChannelStatistics getStatistics() {
        return mStatistics;
    }

    public boolean isClosed() {
        return mClosed.get();
    }

    /** Starts reading the server's frames. */
    public void start() throws IOException {
        new Thread("ChannelClient") {
            @Override
            public void run() {
                try {
                    while (true) {
                        int length = readFully(4).getInt();
                        // A frame shorter than its header cannot be parsed. Example: a 5-byte
                        // struct arrives with length 16.
                        if (length < HEAD || length > MAX_FRAME) {
                            throw new IOException("bad frame length " + length);
                        }
                        ByteBuffer frame = readFully(length);
                        byte type = frame.get();
                        // Fields are read in frame order: id, then command (a signed short), then
                        // result. The struct is bytes 11 up to length of the frame.
                        ResponsePacket packet = new ResponsePacket(frame.getInt(), frame.getShort(),
                                        frame.getInt(), Arrays.copyOfRange(frame.array(), HEAD, length));
                        // Type 1 and any unknown type are handled as responses.
                        if (type == TYPE_PUSH) {
                            mListener.onPush(ChannelClient.this, packet);
                        } else {
                            mListener.onResponse(ChannelClient.this, packet);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    fail(e);
                }
            }
        }.start();
    }

    /** Writes a request frame; false when the connection is lost (the listener is told). */
    public synchronized boolean send(int requestId, int command, byte[] data) {
        // Example: a 20-byte struct makes a 35-byte buffer whose length field reads 31.
        ByteBuffer frame = ByteBuffer.allocate(4 + HEAD + data.length);
        frame.putInt(HEAD + data.length).put(TYPE_REQUEST).putInt(requestId)
                        .putShort((short) command).putInt(0).put(data).flip();
        try {
            write(frame);
            return true;
        } catch (IOException | RuntimeException e) {
            fail(e);
            return false;
        }
    }

    /** Closes the connection without telling the listener; false if it was closed already. */
    public boolean close() {
        // compareAndSet makes close idempotent and tells fail() whether this call was the one that
        // closed.
        if (!mClosed.compareAndSet(false, true)) {
            return false;
        }
        try {
            mChannel.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    protected void write(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            // A write may take only part of the buffer. Key 1 holds all bytes written and read so
            // far on this client.
            mStatistics.record(1, mBytes.addAndGet(mChannel.write(buffer)));
        }
    }

    protected ByteBuffer readFully(int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        while (buffer.hasRemaining()) {
            int n = mChannel.read(buffer);
            // -1 means the server closed its side. Without this check the loop would spin on reads
            // that return nothing.
            if (n < 0) {
                throw new EOFException("closed by the server");
            }
            mStatistics.record(1, mBytes.addAndGet(n));
        }
        buffer.flip();
        return buffer;
    }

    private void fail(Exception e) {
        // Only the call that closes the client reports, so the listener hears of a loss once even
        // when reader and writer fail together. A client closed through close() reports nothing.
        if (close()) {
            mStatistics.record(2, 10105L);
            mListener.onFailure(this, new ChannelException(10105, "connection lost: " + e));
        }
    }
}
