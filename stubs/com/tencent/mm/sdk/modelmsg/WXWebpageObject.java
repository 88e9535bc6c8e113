// Stand-in for the chat app's share SDK: a web page link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
