/*
 * Exposes one NetworkAgent, built when the class loads, to every caller.
 */
package com.tencent.app.utils;

import com.tencent.network.NetworkAgent;

public class NetUtils {
	private static final NetworkAgent agent = new NetworkAgent();

	public static NetworkAgent getInstance() {
		return agent;
	}
}
