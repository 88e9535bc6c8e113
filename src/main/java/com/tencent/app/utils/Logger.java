/*
 * Writes Android log lines tagged with the calling source file, each prefixed with that file,
 * method, line number and time. The static entry points fetch one lazily created instance and pass
 * the message to logMsg, which drops anything below the current level. The caller is found at a
 * fixed depth in a fresh stack trace, so that depth relies on the call path log, then logMsg, then
 * getTraceElement.
 */
package com.tencent.app.utils;

import android.util.Log;

import java.text.SimpleDateFormat;

/**日志类
 *提供防爆的打印日志功能，包含时间、 行号等信息
 **/
final public class Logger {

	/**
	 * 是否任意级别可输出
	 */
	static public final int KAny = Log.VERBOSE;

	/**
	 * 调试状态可输出
	 */
	static public final int KDebug = Log.DEBUG;

	/**
	 * 说明信息可输出
	 */
	static public final int KInfo = Log.INFO;

	/**
	 * 警告信息可输出
	 */
	static public final int KWarn = Log.WARN;

	/**
	 * 错误信息可输出
	 */
	static public final int KError = Log.ERROR;

	/**
	 * 设置当前日志可输出级别
	 * 
	 * @param nLevel
	 *            待改变的可输出级别
	 */
	static public void setLevel(int nLevel) {
		// Only values from VERBOSE to ERROR are accepted; anything else is ignored and the old
		// level stays.
		if (KAny <= nLevel && KError >= nLevel) {
			Logger pSelf = getInstance();
			if (null != pSelf)
				pSelf.mLevel = nLevel;
		}
	}

	/**
	 * 输出指定级别日志
	 * 
	 * @param strMsg
	 *            待输出日志
	 * @param nLevel
	 *            需要输出日志的级别
	 */
	static public void log(String strMsg, int nLevel) {
		Logger pSelf = getInstance();
		if (null != pSelf)
			pSelf.logMsg(strMsg, nLevel);
	}

	/**
	 * 输出调试DEBUG级别日志。 仅供方便使用
	 * 
	 * @param strMsg
	 *            待输出的日志
	 */
	static public void log(String strMsg) {
		Logger pSelf = getInstance();
		if (null != pSelf)
			pSelf.logMsg(strMsg, KDebug);
	}

	/**
	 * 获取日志输出类实例
	 * 
	 * @return
	 */
	static private synchronized Logger getInstance() {
		// Synchronized, so concurrent first calls share one instance.
		if (null == mSelf)
			mSelf = new Logger();
		return mSelf;
	}

	/**
	 * 打印指定级别信息
	 * 
	 * @param strMsg
	 *            待打印的日志
	 * @param nLevel
	 *            该日志的级别
	 */
	private synchronized void logMsg(final String strMsg, final int nLevel) {
		if (mLevel <= nLevel) {
			final StackTraceElement pElement = getTraceElement();
			if (null != pElement) {
				mTag = null;
				mTag = pElement.getFileName();
				if (null != mTag) {
					final int nLength = (null != mTag) ? mTag.length() : 0;
					// The last five characters, the .java suffix, are cut to form the tag, so
					// HttpUtils.java gives HttpUtils. A file name of five characters or fewer is
					// not logged at all.
					if (nLength <= mExtOffset)
						return; 
					mTag = mTag.substring(0, nLength - mExtOffset);
					if (false != formatMsg(pElement, strMsg, nLevel)) {
						Log.println(nLevel, mTag, mMessage);
					}
				} else {
					// With no file name, the class name becomes the tag and the message is printed
					// without the bracketed prefix.
					mTag = pElement.getClassName();
					mMessage = strMsg;
					Log.println(nLevel, mTag, mMessage);
				}
			}
		}
	}

	/**
	 * 获取当前打印点在调用栈的位置
	 * 
	 * @return
	 */
	private StackTraceElement getTraceElement() {
		StackTraceElement pElement = null;

		final Throwable KRef = new Throwable();
		StackTraceElement[] pStackTrace = KRef.getStackTrace();
		if (null != pStackTrace) {
			final int KLength = pStackTrace.length;
			if (KLength > mStackDep) {
				// Index 3 skips getTraceElement, logMsg and the static log method, and lands on
				// the code that called Logger.log.
				pElement = pStackTrace[mStackDep];
				pStackTrace = null;
			}
		}
		return pElement;
	}

	/**
	 * 格式化日志
	 * 
	 * @param pElement
	 * @param strMsg
	 * @param nLevel
	 * @return
	 */
	private boolean formatMsg(final StackTraceElement pElement,
			final String strMsg, final int nLevel) {
		boolean bFormatSuccess = true;
		mMessage = "";
		if (null != pElement) {

			// The formatter and Date are reused across calls; logMsg being synchronized keeps
			// callers from sharing SimpleDateFormat's mutable state at once.
			if (null == mFormat)
				mFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			if (null == mDate)
				mDate = new java.util.Date();
			mDate.setTime(System.currentTimeMillis());
			final String strMoment = mFormat.format(mDate);

			String strLog = (null == strMsg) ? "" : strMsg;
			// The result has the form "[file, method, Line:n, MM/dd/yyyy HH:mm:ss]message"; a null
			// message adds nothing after the bracket.
			mMessage += "[" + pElement.getFileName() + ", " + pElement.getMethodName() + ", Line:"
					+ pElement.getLineNumber() + ", " + strMoment + "]" + strLog;
		} else {
			bFormatSuccess = false;
		}
		return bFormatSuccess;
	}

	private Logger() {
	}

	private static final int mStackDep = 3; 
	private static final int mExtOffset = 5; 
	private static Logger mSelf = null;

	private String mMessage = "";
	private String mTag; 
	private SimpleDateFormat mFormat = null;
	private java.util.Date mDate = null;

	private int mLevel = KAny;

}
