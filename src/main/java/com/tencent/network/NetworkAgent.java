/*
 * Queues each added task onto one worker thread, so requests run one at a time in the order
 * addTask received them. execute builds the url or the body from the task's parameters and request
 * headers, then sends it with HttpURLConnection. It reads a 200 body in 4096-byte blocks,
 * reporting progress after each block. It finishes by handing the body, or null with an error
 * code, to the task's observer on that same worker thread.
 */
package com.tencent.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs NetTasks off the main thread with HttpURLConnection, in the order they are added, and
 * hands each body and error code back to the task's observer.
 */
public class NetworkAgent {
	/** Error code of a request that failed before any HTTP status was read. */
	public static final int ERR_NETWORK = -1;
	/**
	 * The same 15-second limit applies to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public NetTask obtainTask(String strUrl, int nPort, int nType, int nMethod, int nPriority,
			NetTask.IObserver aObserver) {
		return new NetTask(strUrl, nPort, nType, nMethod, nPriority, aObserver);
	}

	public void addTask(final NetTask aTask) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute(aTask);
			}
		});
	}

	private void execute(NetTask aTask) {
		byte[] aData = null;
		// Stays -1 unless a status is read: 200 turns it into 0, and any other status becomes the
		// code itself.
		int nErrCode = ERR_NETWORK;
		try {
			String strQuery = buildQuery(aTask.mParams);
			boolean bGet = aTask.mMethod == 1;
			String strUrl = aTask.mUrl;
			if (bGet && strQuery.length() > 0) {
				// Uses '&' when the url already has a query, e.g. "a?x=1" with "y=2" gives
				// "a?x=1&y=2".
				strUrl += (strUrl.indexOf('?') < 0 ? "?" : "&") + strQuery;
			}
			URL aUrl = new URL(strUrl);
			// A port written in the url wins. The task's port is applied only when the url has
			// none and it differs from the scheme's default, e.g. an http url with port 8080 is
			// rebuilt on 8080; getFile keeps the query.
			if (aUrl.getPort() < 0 && aTask.mPort != aUrl.getDefaultPort()) {
				aUrl = new URL(aUrl.getProtocol(), aUrl.getHost(), aTask.mPort, aUrl.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) aUrl.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			for (Map.Entry<String, String> entry : aTask.mProperties.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			// For any method other than 1, the encoded parameters are written as the POST body,
			// even when there are none.
			if (!bGet) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(strQuery.getBytes("UTF-8"));
				os.close();
			}
			int nStatus = conn.getResponseCode();
			if (nStatus == HttpURLConnection.HTTP_OK) {
				// getContentLength is -1 when the server sends no length, and that -1 reaches
				// notifyData as the total.
				aData = read(conn.getInputStream(), conn.getContentLength(), aTask);
				nErrCode = 0;
			} else {
				nErrCode = nStatus;
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			aData = null;
		}
		aTask.mObserver.handleResult(aData, aTask.mType, nErrCode);
	}

	private static byte[] read(InputStream is, int nTotal, NetTask aTask) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] aBlock = new byte[4096];
		int nLen;
		while ((nLen = is.read(aBlock)) != -1) {
			bos.write(aBlock, 0, nLen);
			// The second argument is the running total read so far, not this block's size.
			aTask.mObserver.notifyData(aBlock, bos.size(), nTotal);
		}
		is.close();
		return bos.toByteArray();
	}

	private static String buildQuery(Map<String, String> aParams) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Keys and values are URL-encoded as UTF-8 and joined in insertion order, e.g. a="x y",
		// b="1" gives "a=x+y&b=1".
		for (Map.Entry<String, String> entry : aParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
