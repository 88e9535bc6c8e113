// Stand-in for the chat app's share SDK: API objects that talk to the chat app (package
// com.tencent.mm) through intents.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	private static final String CHAT_PACKAGE = "com.tencent.mm";
	/** Level of an installed chat app; it supports sharing to the timeline. */
	private static final int SUPPORT_API = 0x21020001;

	/** The last request handed to the chat app, for tests. */
	public static SendMessageToWX.Req sLastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				try {
					context.getPackageManager().getPackageInfo(CHAT_PACKAGE, 0);
					return SUPPORT_API;
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (getWXAppSupportAPI() == 0) {
					return false;
				}
				Object media = req.message.mediaObject;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(CHAT_PACKAGE).setType("text/plain")
						.putExtra("transaction", req.transaction).putExtra("scene", req.scene)
						.putExtra("title", req.message.title).putExtra("description", req.message.description)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (media instanceof WXTextObject) {
					intent.putExtra("text", ((WXTextObject) media).text);
				} else if (media instanceof WXWebpageObject) {
					intent.putExtra("url", ((WXWebpageObject) media).webpageUrl);
				}
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					return false;
				}
				sLastReq = req;
				return true;
			}
		};
	}
}
