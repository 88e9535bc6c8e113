// Stand-in for the QQ sign-in service SDK: its byte buffer and log helpers.
package oicq.wlogin_sdk.tools;

import android.util.Log;

public class util {
	/** Hex text of the bytes, "" for null. */
	public static String buf_to_string(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		if (buf != null) {
			for (byte b : buf) {
				sb.append(String.format("%02x", b & 0xff));
			}
		}
		return sb.toString();
	}

	public static int buf_to_int8(byte[] buf, int pos) {
		return buf[pos] & 0xff;
	}

	/** Big-endian. */
	public static int buf_to_int32(byte[] buf, int pos) {
		return (buf[pos] & 0xff) << 24 | (buf[pos + 1] & 0xff) << 16 | (buf[pos + 2] & 0xff) << 8 | (buf[pos + 3] & 0xff);
	}

	public static void LOGI(String msg) {
		Log.i("wlogin_sdk", msg);
	}
}
