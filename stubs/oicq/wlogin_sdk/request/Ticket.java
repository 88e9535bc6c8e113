// Stand-in for the QQ sign-in service SDK: one ticket (signature) of a signed-in account.
package oicq.wlogin_sdk.request;

import java.io.Serializable;
import java.util.Map;

public class Ticket implements Serializable {
	public byte[] _sig;
	/** Per-domain keys; only in the pskey ticket. */
	public Map<String, byte[]> _pskey_map;
	/** Seconds since the epoch. */
	public long _create_time;
	public long _expire_time;
}
