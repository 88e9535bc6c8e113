// Stand-in for the QQ sign-in service SDK: the account that signed in last.
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
	public String mAccount;
}
