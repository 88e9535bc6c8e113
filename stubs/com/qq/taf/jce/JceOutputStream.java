// Stand-in for the JCE serialisation library: writes tagged fields, each one a tag byte, a kind
// byte (0 number, 1 string) and the value (a long, or a UTF string).
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JceOutputStream {
	private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
	private final DataOutputStream mOut = new DataOutputStream(mBytes);

	public void write(long value, int tag) {
		try {
			mOut.writeByte(tag);
			mOut.writeByte(0);
			mOut.writeLong(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A null string is left out; the reader then gets "". */
	public void write(String value, int tag) {
		if (value == null) {
			return;
		}
		try {
			mOut.writeByte(tag);
			mOut.writeByte(1);
			mOut.writeUTF(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] toByteArray() {
		return mBytes.toByteArray();
	}
}
