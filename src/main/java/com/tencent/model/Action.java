package com.tencent.model;

/**
 * A game action; mStartDate is "yyyy-MM-dd HH:mm:ss".
 */
public class Action {
	public String mName;
	/**
	 * Kept as text; nothing here checks that it fits the pattern.
	 */
	public String mStartDate;
}
