package com.tencent.android.tpush.service.channel.exception;

/**
 * Why a request on the push channel failed.
 */
public class ChannelException extends Exception {
    /**
     * ChannelClient uses 10105 for a lost connection.
     */
    public final int errorCode;

    public ChannelException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
