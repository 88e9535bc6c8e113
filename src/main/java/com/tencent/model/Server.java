/*
 * Plain holder of a server's id and name, both strings.
 */
package com.tencent.model;

public class Server {
	public String mID;
	public String mName;
}
