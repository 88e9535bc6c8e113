/*
 * Starts two NetworkAgent tasks at once, one to a page the local test web server lacks and one to
 * a port nothing listens on, and checks the error code each reports.
 */
package com.tencent.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.app.TestServers;
import com.tencent.constant.Constants;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The error code a task ends with: the HTTP status when it is not 200, ERR_NETWORK with no reply. */
public class NetworkAgentTest {

	@Test
	public void errorCodes() throws Exception {
		TestServers.startWeb();
		int port;
		// Binding port 0 takes a free port, and closing it again leaves a port that refuses
		// connections, so that task gets no reply.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		int[] codes = new int[2];
		CountDownLatch done = new CountDownLatch(2);
		NetTask.IObserver observer = new NetTask.IObserver() {
			public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
			}

			public void handleResult(byte[] aData, int aType, int aErrCode) {
				// Indexed by the task's type argument, 0 or 1; a task that returns data records 0
				// instead of an error code.
				codes[aType] = aData == null ? aErrCode : 0;
				done.countDown();
			}
		};
		NetworkAgent agent = new NetworkAgent();
		agent.addTask(agent.obtainTask("http://apps.game.example/no/such/page", Constants.HTTP_PORT, 0, 1, 0, observer));
		agent.addTask(agent.obtainTask("http://127.0.0.1:" + port + "/", Constants.HTTP_PORT, 1, 1, 0, observer));
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertArrayEquals(new int[] { 404, NetworkAgent.ERR_NETWORK }, codes);
	}
}
