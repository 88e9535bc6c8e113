/*
 * Registers this device with the push server: registerPush starts the push service, reads the
 * device's ANDROID_ID through the application context the service stored, and puts it in a
 * Register struct with the app and server ids from Constants. It then queues that request on
 * PushDispatcher and asks PushChannel to connect. The shared REGISTER_CALLBACK only logs the
 * outcome.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.PushDispatcher;
import com.tencent.android.tpush.service.PushServiceManager;
import com.tencent.android.tpush.service.channel.ChannelRequest;
import com.tencent.android.tpush.service.channel.ChannelStatistics;
import com.tencent.android.tpush.service.channel.MessageCallback;
import com.tencent.android.tpush.service.channel.PushChannel;
import com.tencent.android.tpush.service.channel.exception.ChannelException;
import com.tencent.android.tpush.service.channel.protocol.Register;
import com.tencent.constant.Constants;

/**
 * Entry of the push client.
 */
public final class XGPushManager {
    private static final String TAG = "XGPushManager";

    /**
     * One callback serves every register request; it keeps no state, so repeated registerPush
     * calls can share it.
     */
    private static final MessageCallback REGISTER_CALLBACK = new MessageCallback() {
        @Override
        public void onSent(JceStruct packet, ChannelStatistics statistics) {
        }

        @Override
        public void onResponse(JceStruct packet, int ret, JceStruct response,
                        ChannelStatistics statistics) {
            TLog.i(TAG, "registerPush >>> result " + ret);
        }

        @Override
        public void onSendFailed(JceStruct packet, ChannelException ex,
                        ChannelStatistics statistics) {
            TLog.w(TAG, "registerPush >>> failed " + ex.errorCode + "," + ex.getMessage());
        }
    };

    /**
     * Starts the push service, queues a register request for this device and connects to the push
     * server, which sends it.
     */
    public static void registerPush(Context context) {
        PushServiceManager.start(context);
        // Must come after start(), because getContext() returns the context that start() stores
        // and is null before then.
        String deviceId = Settings.Secure.getString(
                        PushServiceManager.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        PushDispatcher.getInstance().offerRequest(new ChannelRequest(
                        new Register(Constants.PUSH_DEVICE_Id, Constants.PUSH_SERVER_BID, deviceId),
                        REGISTER_CALLBACK));
        // connect() returns at once while another connection is being opened, so a second call in
        // that window only adds its queued request.
        PushChannel.getInstance().connect();
    }
}
