// Stand-in for the chat app's share SDK: a shared message around a text or web page object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/** A WXTextObject or a WXWebpageObject. */
	public Object mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
