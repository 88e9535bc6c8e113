/*
 * Plain holder of a hero's numeric id, name and image url.
 */
package com.tencent.model;

public class Hero {
	public int mId;
	public String mName;
	public String mImgURL;
}
