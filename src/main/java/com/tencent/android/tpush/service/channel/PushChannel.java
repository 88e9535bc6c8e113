package com.tencent.android.tpush.service.channel;

import android.os.Handler;
import android.os.HandlerThread;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.horse.Horse;
import com.tencent.android.tpush.service.channel.client.ChannelClient;
import com.tencent.android.tpush.service.channel.exception.ChannelException;
import com.tencent.android.tpush.service.channel.packet.ResponsePacket;
import com.tencent.android.tpush.service.channel.protocol.Heartbeat;
import com.tencent.android.tpush.service.channel.protocol.ProtocolMapper;
import com.tencent.android.tpush.service.config.MessageConfig;
import com.tencent.constant.Constants;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The push channel: one client connected to the push server at a time, the requests waiting for
 * it (pendingRequests) and those sent on each client and not yet answered (requestsByClient),
 * and a heartbeat every currentInterval seconds. The runnables of this package run on the
 * channel's handler thread.
 */
public class PushChannel implements ChannelClient.Listener {
    static final String TAG = "PushChannel";
    /** Heartbeat interval (s) on Wi-Fi; a mobile network takes half of it. */
    static int baseInterval = 300;
    /**
     * Read each time a heartbeat is scheduled, so a change takes effect from the next beat.
     */
    static int currentInterval = baseInterval;
    /** Each heartbeat answer grows the interval by currentInterval / (10 * heartbeatFactor). */
    static int heartbeatFactor = 2;
    /** IP of the server the interval was set for. */
    static String strategyKey = "";

    private static PushChannel sInstance;

    /**
     * One map per client of the requests sent and not yet answered, keyed by requestId. A client
     * with no entry here counts as unable to send.
     */
    final ConcurrentHashMap<ChannelClient, ConcurrentHashMap<Integer, ChannelRequest>> requestsByClient =
                    new ConcurrentHashMap<ChannelClient, ConcurrentHashMap<Integer, ChannelRequest>>();
    final ConcurrentLinkedQueue<ChannelRequest> pendingRequests =
                    new ConcurrentLinkedQueue<ChannelRequest>();
    /**
     * ChannelRequest defines no equals, so every request gets its own checker.
     */
    final ConcurrentHashMap<ChannelRequest, ExpiredMessageChecker> expiredCheckers =
                    new ConcurrentHashMap<ChannelRequest, ExpiredMessageChecker>();
    final Handler handler;
    ChannelClient client;
    /** The request sent last. */
    ChannelRequest currentRequest;
    /**
     * Set by connect() and never cleared in this class. While it is true, further connect() calls
     * return at once.
     */
    boolean connecting;
    /** Whether a failed connect may be tried once more. */
    boolean shouldRetryCheckClient = true;

    private final Runnable mHeartbeat = new Runnable() {
        @Override
        public void run() {
            Heartbeat heartbeat = new Heartbeat();
            // Tells the server the interval in force when this beat is sent.
            heartbeat.interval = currentInterval;
            sendRequest(heartbeat, new HeartbeatCallback(PushChannel.this));
            // Reschedules itself, so one chain of beats runs for the life of the handler thread,
            // connected or not. A beat sent with no client triggers a connect.
            handler.postDelayed(this, currentInterval * 1000L);
        }
    };

    PushChannel() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
        // The first beat comes one full interval after creation: 300 s at the defaults.
        handler.postDelayed(mHeartbeat, currentInterval * 1000L);
    }

    /** The channel; a new one when the thread of the last one has ended. */
    public static synchronized PushChannel getInstance() {
        // A channel whose handler thread has died can run nothing posted to it, so it is replaced.
        // Requests queued on the old object stay there.
        if (sInstance == null || !sInstance.handler.getLooper().getThread().isAlive()) {
            sInstance = new PushChannel();
        }
        return sInstance;
    }

    static ChannelClient.Listener getListener() {
        return getInstance();
    }

    /** Sends a struct to the push server; callback may be null. */
    public void sendRequest(JceStruct packet, MessageCallback callback) {
        // Goes through the handler even with no delay, so every change to the queue happens on the
        // channel's thread.
        scheduleRequest(this, 0, new ChannelRequest(packet, callback));
    }

    /** After delay ms, queues the request, arms its expiry check and sends what is queued. */
    static void scheduleRequest(final PushChannel channel, long delay, final ChannelRequest request) {
        channel.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Takes the same lock as processPendingRequests and connect.
                synchronized (channel) {
                    channel.pendingRequests.add(request);
                    // Armed before sending, so the request expires even if no connection ever
                    // opens.
                    channel.watch(request);
                    channel.processPendingRequests();
                }
            }
        }, delay);
    }

    /** (Re)arms the request's expiry check, to run just after the expiry window from now. */
    void watch(ChannelRequest request) {
        ExpiredMessageChecker checker = expiredCheckers.get(request);
        if (checker == null) {
            checker = new ExpiredMessageChecker(this);
            expiredCheckers.put(request, checker);
        }
        // Removing the old run first keeps only one check pending when the request is re-armed at
        // send time.
        handler.removeCallbacks(checker);
        // Example: the default 30000 ms gives a wait of 30001 ms. A setting under 15000 still
        // waits 15001 ms.
        handler.postDelayed(checker, Math.max(MessageConfig.messageExpires, 15000L) + 1);
    }

    /** Sends the queued requests on the client, or connects when there is no open one. */
    synchronized void processPendingRequests() {
        if (pendingRequests.isEmpty()) {
            return;
        }
        ChannelClient c = client;
        // A closed client, or one with no map registered, is not usable for sending.
        ConcurrentHashMap<Integer, ChannelRequest> sent = c == null || c.isClosed() ? null
                        : requestsByClient.get(c);
        if (sent == null) {
            // The requests stay queued and go out on a later call, once a client is in place.
            connect();
            return;
        }
        ChannelRequest request;
        while ((request = pendingRequests.poll()) != null) {
            // Each request is registered as sent before it is written, so an answer that arrives
            // at once finds it. watch() restarts its expiry window from the send.
            request.sendTime = System.currentTimeMillis();
            sent.put(request.requestId, request);
            currentRequest = request;
            watch(request);
            // On a lost connection the client's failure fails the request.
            if (!c.send(request.requestId, ProtocolMapper.getCommand(request.packet),
                            request.packet.toByteArray())) {
                // Stops at the first failed write. The requests not yet polled stay in
                // pendingRequests.
                return;
            }
            if (request.callback != null) {
                // onSent is called only after the whole frame was written.
                request.callback.onSent(request.packet, c.getStatistics());
            }
        }
    }

    /**
     * Opens a new connection to the push server, which replaces the current client, unless one is
     * being opened already. SocketChannelCreateCallback takes the result.
     */
    public synchronized void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        // close() does not tell the listener, so the old client's requests are not failed through
        // onFailure.
        if (client != null) {
            client.close();
        }
        // Horse reports on its own thread, not on this handler thread.
        Horse.createSocketChannel(Constants.PUSH_SERVER_HOST, Constants.PUSH_SERVER_PORT,
                        new SocketChannelCreateCallback(this));
    }

    /** Drops the current client for a new connection. */
    void recreateClient() {
        connect();
    }

    /** An answer with request id 0 is tied to no request: it answers the request sent last. */
    @Override
    public void onResponse(ChannelClient c, ResponsePacket response) {
        // Read once, because this runs on the client's reading thread while currentRequest can
        // change.
        ChannelRequest last = currentRequest;
        ConcurrentHashMap<Integer, ChannelRequest> sent = requestsByClient.get(c);
        // Matches only if the last request is still unanswered on this same client. Removing it
        // here stops a second id-0 answer from claiming it again. All other answers, including
        // those by id, go to NetCallBackRunnable.
        if (response.getRequestId() == 0 && last != null && sent != null
                        && sent.remove(last.requestId) != null) {
            handler.post(new SendCallbackRunnable(this, c, response));
        } else {
            handler.post(new NetCallBackRunnable(this, c, response));
        }
    }

    @Override
    public void onPush(ChannelClient c, ResponsePacket message) {
        // Posted, so the reading thread returns to reading at once.
        handler.post(new PushMessageRunnable(this, c, message));
    }

    /** Fails the client's requests, then connects again if it was the current client. */
    @Override
    public void onFailure(final ChannelClient c, ChannelException ex) {
        // Both runnables are posted to one handler in this order, so the client's requests are
        // failed before a reconnect can start.
        handler.post(new ChannelFailureRunnable(this, c, ex));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the current client triggers a reconnect. A loss reported by a client that
                // has already been replaced must not close the newer one.
                if (c == client) {
                    recreateClient();
                }
            }
        });
    }
}
