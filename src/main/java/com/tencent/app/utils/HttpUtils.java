/*
 * Answers network questions and prepares HTTP work through static helpers. The connectivity checks
 * read ConnectivityManager state, and airplane mode narrows the answer to Wi-Fi alone. The URL
 * helpers split out a host and wrap the platform URL encoder and decoder. getConnection asks isWap
 * whether the active network is a WAP access point. If it is, the request goes through a fixed
 * gateway with the real host named in a header; otherwise the URL is opened directly.
 */
package com.tencent.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *	Http连接辅助工具类
 */
final public class HttpUtils {

	/**
	 * Returns the text between the scheme prefix and the next slash, or up to the end when there
	 * is no slash; null or empty input gives null. The prefix is assumed to be exactly seven
	 * characters long, so with "abc/d" after it, pathIndex is 10 and the host is "abc".
	 */
	static public String getHost(String strUrl) {
		String aHost = null;
		if (null != strUrl && 0 < strUrl.length()) {
			// 假定以"http://"开头
			int hostIndex = "http://".length();

			int pathIndex = strUrl.indexOf("/", hostIndex);
			if (0 > pathIndex)
				aHost = strUrl.substring(hostIndex);
			else
				aHost = strUrl.substring(hostIndex, pathIndex);
		}
		return aHost;
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param aContext
	 * @return
	 */
	static public boolean isNetworkAvailable(Context aContext) {
		boolean bNetworkOK = false;
		// A null context returns false without a query. The airplane flag is read with a default
		// of 0, so a missing setting counts as off.
		if (null != aContext) {
			// 判断是否处于飞行模式中
			boolean bAirplaneMode = (1 == android.provider.Settings.System
					.getInt(aContext.getContentResolver(),
							android.provider.Settings.System.AIRPLANE_MODE_ON,
							0));
			ConnectivityManager pManager = (ConnectivityManager) aContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			// With airplane mode on, only a Wi-Fi link in the CONNECTED state gives true; with it
			// off, hasActiveNetwork decides.
			if (bAirplaneMode) {
				bNetworkOK = isWifiConnected(pManager, aContext);
			} else {
				bNetworkOK = hasActiveNetwork(pManager, aContext);
			}
		}
		return bNetworkOK;
	}

	/**
	 * 检查WifiId是否连接
	 * 
	 * @param aManager
	 * @param aContext
	 * @return
	 */
	static private boolean isWifiConnected(ConnectivityManager aManager,
			Context aContext) {
		boolean bConnectorOK = false;
		if (null != aManager && null != aContext) {
			final NetworkInfo pInfo = aManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (null != pInfo) {
				final NetworkInfo.State state = pInfo.getState();
				bConnectorOK = (NetworkInfo.State.CONNECTED == state);
			}
		}
		return bConnectorOK;
	}

	/**
	 * 检查当前是否有网络连接
	 * 
	 * @param aManager
	 * @param aContext
	 * @return
	 */
	static private boolean hasActiveNetwork(ConnectivityManager aManager,
			Context aContext) {
		boolean bActiveNetwork = false;
		if (null != aManager && null != aContext) {
			final NetworkInfo pInfo = aManager.getActiveNetworkInfo();
			// With no active network, each known network is scanned, and the first that is both
			// available and connected or connecting gives true. A null or empty list leaves the
			// result false.
			if (null == pInfo) {
				NetworkInfo[] aInfo = aManager.getAllNetworkInfo();
				int nSize = (null != aInfo) ? aInfo.length : 0;
				for (int nIdx = 0; nIdx < nSize; ++nIdx) {
					NetworkInfo pEntity = aInfo[nIdx];
					if (null != pEntity) {
						if (pEntity.isAvailable()
								&& pEntity.isConnectedOrConnecting()) {
							bActiveNetwork = true;
							break;
						}
					}
				}
			} else {
				// With an active network, only its availability is tested, not whether it is
				// connected.
				bActiveNetwork = pInfo.isAvailable();
			}
		}
		return bActiveNetwork;
	}

	/**
	 * 进行url编码
	 * 
	 * @param strUrl
	 * @return
	 */
	static public String encodeUrl(String strUrl) {
		// The one-argument form encodes with the platform default charset, and spaces become '+'.
		return java.net.URLEncoder.encode(strUrl);
	}

	/**
	 * 进行url中文解码
	 * 
	 * @param strUrl
	 * @return
	 */
	static public String decodeUrl(String strUrl) {
		return java.net.URLDecoder.decode(strUrl);
	}

	/**
	 * 进行url中文解码
	 * 
	 * @param strUrl
	 * @param strEncoding
	 * @return
	 */
	static public String decodeUrl(String strUrl, String strEncoding) {
		// A null or empty charset name uses default decoding. Any exception from the named-charset
		// call, an unknown charset included, is printed and the string is decoded again with the
		// default charset, so a malformed escape can still throw from that second call.
		if (null != strEncoding && 0 < strEncoding.length()) {
			try {
				return java.net.URLDecoder.decode(strUrl, strEncoding);
			} catch (Exception aException) {
				aException.printStackTrace();
				return java.net.URLDecoder.decode(strUrl);
			}
		} else
			return decodeUrl(strUrl);
	}

	/**
	 * 将输入的网络连接输入流转换为字串
	 * 
	 * @param aInputStream
	 * @return
	 */
	static public String stream2String(InputStream aInputStream) {
		if (null == aInputStream)
			return "";

		InputStreamReader pStreamReader = new InputStreamReader(aInputStream);
		BufferedReader pReader = new BufferedReader(pStreamReader, 4096);

		StringBuilder pBuilder = new StringBuilder();
		try {
			final String KLineEnd = "\n";
			String strIn = null;
			// readLine strips each line terminator and one "\n" is appended after every line, so
			// "\r\n" becomes "\n"; lines "a" and "b" give "a\nb\n".
			while (null != (strIn = pReader.readLine())) {
				strIn = new StringBuilder(strIn).append(KLineEnd).toString();
				pBuilder.append(strIn);
			}
		} catch (IOException e) {
			// An I/O error stops reading and returns what was read so far. The stream is left
			// open, so closing it stays with the caller.
			e.printStackTrace();
		}
		return pBuilder.toString();
	}

	/**
	 * 将字节数组encoding转换为String
	 * 
	 * @param aByteArray
	 * @param encode
	 * @return
	 */
	static public String byteArray2String(byte[] aByteArray,String encode) {
		// A null array or an unsupported charset name both return null.
		if (null == aByteArray) {
			return null;
		}
		try {
			return new String(aByteArray,encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 根据APN名判断网络类型
	 * 
	 * @param context
	 * @return boolean
	 * @exception
	 * 
	 */
	public static boolean isWap(Context context) {
		boolean ret = false;

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMgr.getActiveNetworkInfo();
		// The extra info of the active network is compared, ignoring case, with three WAP APN
		// names. No active network or no extra info gives false.
		if (ni != null && ni.getExtraInfo() != null
				&& (ni.getExtraInfo().equalsIgnoreCase("cmwap") // only for
																// CMCC's WAP
																// mode
						|| ni.getExtraInfo().equalsIgnoreCase("uniwap") // only
																		// for
																		// Unicom's
																		// WAP
																		// mode
						|| ni.getExtraInfo().equalsIgnoreCase("3gwap") // only
																		// for
																		// ChinaNet
																		// WAP
																		// mode
				)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 创建一个HTTP连接。该连接同时兼容 CMWAP 接入模式 和CMNet 两种接入方式 通过getRequestProperty(
	 * "X-Online-Host")可以查到当前使用的接入点
	 * 
	 * @param url
	 * @param context
	 * @return HttpConnection
	 * @exception java.net.MalformedURLException
	 * @exception java.io.IOException
	 */
	public static HttpURLConnection getConnection(String url, Context context)
			throws MalformedURLException, IOException {
		URL sourceUrl = null;
		HttpURLConnection conn = null;
		boolean isWap = isWap(context);// isWap为当前接入点
		String host = null;
		String host_url = url;

		if (isWap) {
			
			// 假定以"http://"开头
			int hostIndex = "http://".length();
			
			int pathIndex = url.indexOf("/", hostIndex);
			String path = null;
			if (0 > pathIndex) {
				host = url.substring(hostIndex);
				path = "";
			}
			else {
				host = url.substring(hostIndex, pathIndex);
				path = url.substring(pathIndex);
			}
			
			
			// The fixed gateway at port 80 receives the original path unchanged, query string
			// included; with no slash after the host, the path is empty.
			host_url = "http://10.0.0.172:80" + path;
		}
		sourceUrl = new URL(host_url);
		conn = (HttpURLConnection) sourceUrl.openConnection();
		
		if (isWap) {
			// The original host goes into X-Online-Host, so the gateway is told the intended
			// destination.
			conn.setRequestProperty("X-Online-Host", host);
		}
		return conn;
}

	private HttpUtils() {

	}


}
