package com.tencent.android.tpush.horse;

import com.tencent.android.tpush.horse.data.StrategyItem;

import java.nio.channels.SocketChannel;

/**
 * Result of one attempt to open the push socket.
 */
public interface CreateSocketChannelCallback {

    void onSuccess(SocketChannel socketChannel, StrategyItem strategyItem);

    /**
     * Horse reports err 10101 with the exception's text as msg.
     */
    void onFailure(int err, String msg);
}
