/*
 * Plain holder of a news item's title, content, time and url.
 */
package com.tencent.model;

public class News {
	public String mTitle;
	public String mContent;
	public String mTime;
	public String mURL;
}
