// Stand-in for the chat app's share SDK: the API object an app gets from WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** 0 when the chat app is not installed. */
	int getWXAppSupportAPI();

	/** Hands the request to the chat app; false when it is not installed. */
	boolean sendReq(SendMessageToWX.Req req);
}
