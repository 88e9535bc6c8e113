/*
 * Plain holder of a role's id and name, both strings.
 */
package com.tencent.model;

public class Role {
	public String mID;
	public String mName;
}
