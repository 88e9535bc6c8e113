package com.tencent.android.tpush.service.channel.packet;

/**
 * A frame from the push server: the answer to a request (by its id) or a pushed message.
 */
public class ResponsePacket {
    private final int mRequestId;
    private final int mCommand;
    private final int mResultCode;
    private final byte[] mData;

    /**
     * data is kept as given. ChannelClient passes a fresh copy for each frame.
     */
    public ResponsePacket(int requestId, int command, int resultCode, byte[] data) {
        mRequestId = requestId;
        mCommand = command;
        mResultCode = resultCode;
        mData = data;
    }

    /**
     * 0 in an answer that names no request. PushChannel then matches it to the last request sent.
     */
    public int getRequestId() {
        return mRequestId;
    }

    public int getCommand() {
        return mCommand;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "ResponsePacket(id=" + mRequestId + ", command=" + mCommand + ", ret=" + mResultCode
                        + ", " + mData.length + " bytes)";
    }
}
