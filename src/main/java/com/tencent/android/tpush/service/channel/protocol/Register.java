/*
 * Carries the app id, server bid and device id at JCE tags 0 to 2, in the same order readFrom
 * expects; XGPushManager fills them from Constants and ANDROID_ID.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Register request (command 1): the app and the device to push to.
 */
public class Register extends JceStruct {
    public String appId = "";
    public String bid = "";
    public String deviceId = "";

    /**
     * ProtocolMapper.createStruct builds structs through this no-argument constructor by
     * reflection, then calls readFrom.
     */
    public Register() {
    }

    public Register(String appId, String bid, String deviceId) {
        this.appId = appId;
        this.bid = bid;
        this.deviceId = deviceId;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(appId, 0);
        out.write(bid, 1);
        out.write(deviceId, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        appId = in.read("", 0);
        bid = in.read("", 1);
        deviceId = in.read("", 2);
    }
}
