// Stand-in for the QQ sign-in service SDK: the error a failed request reports.
package oicq.wlogin_sdk.tools;

public class ErrMsg {
	private final String mTitle;
	private final String mMessage;

	public ErrMsg(String title, String message) {
		mTitle = title;
		mMessage = message;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMessage() {
		return mMessage;
	}
}
