package com.tencent.android.tpush.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.channel.ChannelRequest;
import com.tencent.android.tpush.service.channel.ChannelStatistics;
import com.tencent.android.tpush.service.channel.protocol.PushMessage;
import com.tencent.app.NewsActivity;
import com.tencent.app.R;
import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the requests waiting for a connection to the push server, and shows the messages it
 * pushes as notifications that open NewsActivity.
 */
public class PushDispatcher {
    private static final String TAG = "PushDispatcher";
    private static final PushDispatcher sInstance = new PushDispatcher();

    /**
     * A concurrent queue, so offer and poll from different threads need no lock.
     */
    private final ConcurrentLinkedQueue<ChannelRequest> mRequests =
                    new ConcurrentLinkedQueue<ChannelRequest>();
    /** Notification id and request code of the last message, one per message. */
    private int mLastId;

    public static PushDispatcher getInstance() {
        return sInstance;
    }

    public void offerRequest(ChannelRequest request) {
        mRequests.offer(request);
    }

    public ChannelRequest pollRequest() {
        return mRequests.poll();
    }

    /**
     * Posts a notification for a pushed message, unless push is switched off in the settings
     * (Constants.ISALLOWPUSH). Its intent opens NewsActivity with action push_message and extras
     * title, content and url.
     */
    public void dispatch(JceStruct msg, ChannelStatistics statistics) {
        Context context = PushServiceManager.getContext();
        // These are only logged: anything but a PushMessage, a call before the service has started
        // (no context), or push switched off. ISALLOWPUSH counts as on when it was never set.
        if (!(msg instanceof PushMessage) || context == null
                        || !Preference.getInstance(context).readSharedPreferences(
                                        Constants.ISALLOWPUSH, true)) {
            TLog.d(TAG, "dispatch >>> not shown: " + msg);
            return;
        }
        PushMessage message = (PushMessage) msg;
        // Each message gets a new id, so it has its own notification and its own PendingIntent.
        // With a shared id, FLAG_UPDATE_CURRENT would overwrite the extras of the earlier
        // notification.
        int id = ++mLastId;
        Intent intent = new Intent(context, NewsActivity.class);
        intent.setAction(Constants.Push_Message);
        intent.putExtra("title", message.title);
        intent.putExtra("content", message.content);
        intent.putExtra("url", message.url);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(R.drawable.icon, message.title,
                        System.currentTimeMillis());
        notification.setLatestEventInfo(context, message.title, message.content, pending);
        // The notification is removed when tapped. DEFAULT_ALL adds sound, vibration and lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
                        notification);
    }
}
