// Stand-in for the JCE serialisation library: reads the tagged fields JceOutputStream writes; a
// missing field gives the default.
package com.qq.taf.jce;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JceInputStream {
	private final Map<Integer, Object> mFields = new HashMap<Integer, Object>();

	/** @throws IllegalArgumentException when the bytes are not tagged fields */
	public JceInputStream(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			while (in.available() > 0) {
				int tag = in.readUnsignedByte();
				int kind = in.readUnsignedByte();
				if (kind > 1) {
					throw new IOException("unknown kind " + kind);
				}
				mFields.put(tag, kind == 0 ? (Object) in.readLong() : in.readUTF());
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("bad jce data", e);
		}
	}

	public long read(long def, int tag) {
		Object value = mFields.get(tag);
		return value instanceof Long ? (Long) value : def;
	}

	public String read(String def, int tag) {
		Object value = mFields.get(tag);
		return value instanceof String ? (String) value : def;
	}
}
