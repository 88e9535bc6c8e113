package com.tencent.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request of the app: url, task type, query parameters and request headers, and the
 * observer that gets the result.
 */
public class NetTask {

	/**
	 * Receives a task's progress and result; called on the agent's worker thread.
	 */
	public interface IObserver {
		/**
		 * nCurrent counts the bytes received so far and nTotal is the Content-Length, -1 if
		 * absent. aBlock is the reused read buffer and may hold older bytes past the latest chunk.
		 */
		void notifyData(byte[] aBlock, int nCurrent, int nTotal);

		/**
		 * aErrCode is 0 on success with the body in aData; otherwise aData is null.
		 */
		void handleResult(byte[] aData, int aType, int aErrCode);
	}

	final String mUrl;
	final int mPort;
	final int mType;
	/** 1 sends a GET with the parameters in the query, anything else a POST with them as the body. */
	final int mMethod;
	final int mPriority;
	final IObserver mObserver;
	/**
	 * Insertion order is kept, so parameters reach the query in the order added. Adding a key
	 * again replaces its value in its old place.
	 */
	final Map<String, String> mParams = new LinkedHashMap<String, String>();
	final Map<String, String> mProperties = new LinkedHashMap<String, String>();

	NetTask(String strUrl, int nPort, int nType, int nMethod, int nPriority, IObserver aObserver) {
		mUrl = strUrl;
		mPort = nPort;
		mType = nType;
		mMethod = nMethod;
		mPriority = nPriority;
		mObserver = aObserver;
	}

	public void addParam(String strKey, String strValue) {
		mParams.put(strKey, strValue);
	}

	/**
	 * Adds a request header, e.g. "Cookie".
	 */
	public void addProperty(String strKey, String strValue) {
		mProperties.put(strKey, strValue);
	}
}
