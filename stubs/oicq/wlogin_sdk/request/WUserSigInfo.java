// Stand-in for the QQ sign-in service SDK: the tickets of an account, and the domains a
// request asks pskeys for.
package oicq.wlogin_sdk.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WUserSigInfo implements Serializable {
	public List<String> _domains = new ArrayList<String>();
	/** Tickets by type (see WtloginHelper.GetUserSigInfoTicket). */
	Map<Integer, Ticket> _tickets = new HashMap<Integer, Ticket>();
}
