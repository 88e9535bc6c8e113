package com.tencent.model;

/**
 * A cell of the more tab's grid: drawable and string resource ids.
 */
public class GridItem {
	/**
	 * Resource ids, not raw values.
	 */
	public int imageResID;
	public int textResID;
}
