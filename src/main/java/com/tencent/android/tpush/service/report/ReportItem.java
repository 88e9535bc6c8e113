package com.tencent.android.tpush.service.report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One report to the push server (command 3): the outcome of a request of the given type (8 is
 * heartbeat), with the client's traffic size and the request's round trip in ms.
 */
public class ReportItem extends JceStruct {
    public int result;
    public int failed;
    public int errorCode;
    public int type;
    public long size;
    public long duration;
    public String info = "";

    /**
     * Required by ProtocolMapper, which creates structs by reflection.
     */
    public ReportItem() {
    }

    public ReportItem(int result, int failed, int errorCode, int type, long size, long duration,
                    String info) {
        this.result = result;
        this.failed = failed;
        this.errorCode = errorCode;
        this.type = type;
        this.size = size;
        this.duration = duration;
        this.info = info;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(result, 0);
        out.write(failed, 1);
        out.write(errorCode, 2);
        out.write(type, 3);
        // size and duration go on the wire as longs, under tags 4 and 5.
        out.write(size, 4);
        out.write(duration, 5);
        out.write(info, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // The int fields are read back as long and narrowed, so tags 0 to 3 must hold values
        // within int range.
        result = (int) in.read(0L, 0);
        failed = (int) in.read(0L, 1);
        errorCode = (int) in.read(0L, 2);
        type = (int) in.read(0L, 3);
        size = in.read(0L, 4);
        duration = in.read(0L, 5);
        info = in.read("", 6);
    }
}
