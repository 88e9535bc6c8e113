/*
 * Exercises the push channel's callbacks and runnables directly, without a live push connection.
 * setUp puts back the static interval, heartbeat factor, strategy key and expiry that earlier
 * tests may have changed, and starts the push service. It then builds a channel whose
 * recreateClient only counts calls, and one client whose sent-request map is the test's own mSent.
 * The helpers place a heartbeat request either in that sent map with a send time or in the pending
 * queue with a create time. This lets each test choose the ages that the checker and callbacks
 * see.
 */
package com.tencent.android.tpush.service.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.horse.data.StrategyItem;
import com.tencent.android.tpush.service.PushServiceManager;
import com.tencent.android.tpush.service.channel.client.ChannelClient;
import com.tencent.android.tpush.service.channel.exception.ChannelException;
import com.tencent.android.tpush.service.channel.exception.CommandMappingException;
import com.tencent.android.tpush.service.channel.packet.ResponsePacket;
import com.tencent.android.tpush.service.channel.protocol.Heartbeat;
import com.tencent.android.tpush.service.channel.protocol.ProtocolMapper;
import com.tencent.android.tpush.service.config.MessageConfig;

import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push channel's rules: heartbeat interval, connect retry, expiry, answers and failures. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
	private PushChannel mChannel;
	private int mRecreated;
	private ChannelClient mClient;
	/**
	 * Sent requests keyed by request id, registered for mClient in requestsByClient so the test
	 * can see what the channel removes.
	 */
	private final ConcurrentHashMap<Integer, ChannelRequest> mSent = new ConcurrentHashMap<>();

	/** Counts what the channel tells of a request. */
	static class Recorder implements MessageCallback {
		int responses;
		int failures;
		ChannelException error;

		@Override
		public void onSent(JceStruct packet, ChannelStatistics statistics) {
		}

		@Override
		public void onResponse(JceStruct packet, int ret, JceStruct response, ChannelStatistics s) {
			responses++;
		}

		@Override
		public void onSendFailed(JceStruct packet, ChannelException ex, ChannelStatistics s) {
			failures++;
			error = ex;
		}
	}

	@Before
	public void setUp() {
		// These statics outlive a test, so each one is reset before the channel is built.
		PushChannel.currentInterval = PushChannel.baseInterval;
		PushChannel.heartbeatFactor = 2;
		PushChannel.strategyKey = "";
		MessageConfig.messageExpires = 30000L;
		PushServiceManager.start(RuntimeEnvironment.getApplication());
		// Overriding recreateClient keeps reconnects off the network and lets the expiry test
		// count them.
		mChannel = new PushChannel() {
			@Override
			void recreateClient() {
				mRecreated++;
			}
		};
		mClient = new ChannelClient(null, mChannel);
		mChannel.requestsByClient.put(mClient, mSent);
	}

	@After
	public void tearDown() {
		// Stops the channel handler's looper after each test.
		mChannel.handler.getLooper().quit();
	}

	private ChannelRequest sent(Recorder callback, long sendTime) {
		ChannelRequest request = new ChannelRequest(new Heartbeat(), callback);
		request.sendTime = sendTime;
		mSent.put(request.requestId, request);
		return request;
	}

	private ChannelRequest queued(Recorder callback, long createTime) {
		ChannelRequest request = new ChannelRequest(new Heartbeat(), callback);
		request.createTime = createTime;
		mChannel.pendingRequests.add(request);
		return request;
	}

	@Test
	public void heartbeatAnswerGrowsIntervalAndNegativeFactorIsReset() {
		HeartbeatCallback callback = new HeartbeatCallback(mChannel);
		callback.onResponse(new Heartbeat(), 0, null, new ChannelStatistics());
		// One answer from the base interval gives 315.
		assertEquals(315, PushChannel.currentInterval);
		PushChannel.currentInterval = 300;
		// Starting from 300 with factor -1, the answer puts the factor back to 2 and still yields
		// 315.
		PushChannel.heartbeatFactor = -1;
		callback.onResponse(new Heartbeat(), 0, null, new ChannelStatistics());
		assertEquals(2, PushChannel.heartbeatFactor);
		assertEquals(315, PushChannel.currentInterval);
	}

	@Test
	public void intervalIsSetByNetworkOnNewServerOnly() throws Exception {
		SocketChannelCreateCallback callback = new SocketChannelCreateCallback(mChannel);
		StrategyItem server = new StrategyItem("127.0.0.1", 7541, StrategyItem.PROXY_NONE);
		// strategyKey was reset to empty, so this first connection counts as a new server and sets
		// the interval to 150. A second connection to the same server keeps the grown 315.
		PushChannel.currentInterval = 1;
		callback.onSuccess(SocketChannel.open(), server);
		assertEquals(150, PushChannel.currentInterval);
		PushChannel.currentInterval = 315;
		callback.onSuccess(SocketChannel.open(), server);
		assertEquals(315, PushChannel.currentInterval);
	}

	@Test
	public void failedConnectRetriesOnceThenFailsPendingRequests() {
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		queued(first, System.currentTimeMillis());
		queued(second, System.currentTimeMillis());
		SocketChannelCreateCallback callback = new SocketChannelCreateCallback(mChannel);
		// The retry's own result waits for the lock until the checks are done.
		synchronized (mChannel) {
			// The first refusal only starts a retry: the channel stays connecting, retry checking
			// is off, and no request fails yet.
			callback.onFailure(10101, "refused");
			assertTrue(mChannel.connecting);
			assertFalse(mChannel.shouldRetryCheckClient);
			assertEquals(0, first.failures);
			// The second refusal fails each pending request once and empties the queue.
			callback.onFailure(10101, "refused");
			assertEquals(1, first.failures);
			assertEquals(1, second.failures);
			assertTrue(mChannel.pendingRequests.isEmpty());
		}
	}

	@Test
	public void checkerFailsExpiredRequestsOnceAndKeepsTheOthers() {
		// The ages sit around the checker's limit. Requests 14 s old are kept and those 16 s old
		// expire, whether sent or queued, and a send time in the future, as after a clock change,
		// is kept.
		MessageConfig.messageExpires = 1000;
		long now = System.currentTimeMillis();
		Recorder callback = new Recorder();
		ChannelRequest young = sent(callback, now - 14000);
		ChannelRequest clockBack = sent(callback, now + 60000);
		ChannelRequest old = sent(callback, now - 16000);
		ChannelRequest oldQueued = queued(callback, now - 16000);
		ChannelRequest youngQueued = queued(callback, now - 14000);
		new ExpiredMessageChecker(mChannel).run();
		// A second run fails nothing more, because expiring a request clears its callback; over
		// both runs the client is recreated once.
		new ExpiredMessageChecker(mChannel).run();
		assertEquals(2, callback.failures);
		assertNull(old.callback);
		assertNull(oldQueued.callback);
		assertEquals(new HashSet<>(Arrays.asList(young.requestId, clockBack.requestId)), mSent.keySet());
		assertEquals(Arrays.asList(youngQueued), Arrays.asList(mChannel.pendingRequests.toArray()));
		assertEquals(1, mRecreated);
	}

	@Test
	public void answerCallsBackOnceAndNotForUnknownCommand() throws Exception {
		Recorder callback = new Recorder();
		// Command 2 with result 0 answers the sent heartbeat. The same answer again finds no
		// waiting request and calls back nothing.
		ResponsePacket answer = new ResponsePacket(sent(callback, 1).requestId, 2, 0, new byte[0]);
		new NetCallBackRunnable(mChannel, mClient, answer).run();
		new NetCallBackRunnable(mChannel, mClient, answer).run();
		assertEquals(1, callback.responses);

		// Command 99 has no mapping, so its answer is dropped without reaching the callback.
		try {
			ProtocolMapper.createStruct(99, new byte[0]);
			fail();
		} catch (CommandMappingException expected) {
		}
		ResponsePacket unknown = new ResponsePacket(sent(callback, 1).requestId, 99, 0, new byte[0]);
		new NetCallBackRunnable(mChannel, mClient, unknown).run();
		assertEquals(1, callback.responses);
	}

	@Test
	public void droppedConnectionFailsTheClientsRequests() {
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		ChannelRequest watched = sent(first, 1);
		// watch registers an expiry checker for the request, and the failure must remove that
		// checker along with the requests.
		mChannel.watch(watched);
		sent(second, 1);
		ChannelException lost = new ChannelException(10105, "connection lost");
		// A lost connection fails each of the client's sent requests with the very same exception
		// and empties its map.
		new ChannelFailureRunnable(mChannel, mClient, lost).run();
		assertEquals(1, first.failures);
		assertSame(lost, second.error);
		assertTrue(mSent.isEmpty());
		assertFalse(mChannel.expiredCheckers.containsKey(watched));
	}
}
