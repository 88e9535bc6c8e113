// Stand-in for the JCE serialisation library: a struct writes and reads its tagged fields.
package com.qq.taf.jce;

public abstract class JceStruct {

	public abstract void writeTo(JceOutputStream out);

	public abstract void readFrom(JceInputStream in);

	public byte[] toByteArray() {
		JceOutputStream out = new JceOutputStream();
		writeTo(out);
		return out.toByteArray();
	}
}
