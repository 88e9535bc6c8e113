// Stand-in for the QQ sign-in service SDK: the results of WtloginHelper's requests, delivered on
// the main thread; ret 0 is success, otherwise errMsg tells why.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public abstract class WtloginListener {
	public void OnGetStWithPasswd(String account, long dwSrcAppid, int dwMainSigMap, long dwSubDstAppid,
			String password, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
	}

	public void OnGetStWithoutPasswd(String account, long dwSrcAppid, long dwDstAppid, int dwMainSigMap,
			long dwSubDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
	}
}
