// Stand-in for the chat app's share SDK: a plain text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
	public String text;
}
