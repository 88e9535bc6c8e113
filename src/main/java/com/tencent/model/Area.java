package com.tencent.model;

import java.util.List;

/**
 * A game area and its servers.
 */
public class Area {
	/**
	 * The id is text, so compare it with equals.
	 */
	public String mID;
	public String mName;
	public List<Server> mServerList;
}
