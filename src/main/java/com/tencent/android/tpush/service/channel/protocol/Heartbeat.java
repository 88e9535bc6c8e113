/*
 * Serialized as a single int at JCE tag 0; PushChannel's heartbeat runnable sets it to
 * currentInterval before each send.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Heartbeat (command 2), with the client's heartbeat interval in seconds.
 */
public class Heartbeat extends JceStruct {
    public int interval;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(interval, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // A missing tag reads as 0.
        interval = (int) in.read(0L, 0);
    }
}
