/*
 * Static Android logging helper that writes messages only while debugging is switched on. Each
 * public method reads its caller from a fresh stack trace, stores that caller's details in shared
 * static fields, prefixes the line number, and logs at the matching level under a tag built from
 * the caller's file name.
 */
package com.dorvovan.common;

import android.util.Log;

/**
 * <p>
 *         /****** Description: 日志输出工具类
 *         </p>
 */

public class LogUtils
{
	/**
	 * Starts false, so nothing is logged until setDebugEnable(true) is called.
	 */
	private static boolean debugEnabled;
	private static String lastMessage = "";
	/**
	 * Overwritten on every enabled call, so these fields describe only the most recent caller.
	 */
	static int lineNumber;
	static String methodName;
	static String tag;

	private LogUtils()
	{
	}

	private static boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	public static void debug(String s, Object... aobj)
	{
		if (isDebugEnabled())
		{
			// Frame 0 is this method, so the Throwable must be created directly here for frame 1
			// to be the caller.
			recordCallerInfo((new Throwable()).getStackTrace());
			lastMessage = formatMessage(MessageFormatter.format(s, aobj));
			Log.d(tag, lastMessage);
		}
	}

	public static void error(String s, Object... aobj)
	{
		if (isDebugEnabled())
		{
			recordCallerInfo((new Throwable()).getStackTrace());
			lastMessage = formatMessage(MessageFormatter.format(s, aobj));
			Log.e(tag, lastMessage);
		}
	}

	public static void info(String s, Object... aobj)
	{
		if (isDebugEnabled())
		{
			recordCallerInfo((new Throwable()).getStackTrace());
			lastMessage = formatMessage(MessageFormatter.format(s, aobj));
			Log.i(tag, lastMessage);
		}
	}

	public static void setDebugEnable(boolean paramBoolean)
	{
		debugEnabled = paramBoolean;
	}

	public static void trace(String s, Object... aobj)
	{
		if (isDebugEnabled())
		{
			recordCallerInfo((new Throwable()).getStackTrace());
			lastMessage = formatMessage(MessageFormatter.format(s, aobj));
			Log.v(tag, lastMessage);
		}
	}

	public static void warn(String s, Object... aobj)
	{
		if (isDebugEnabled())
		{
			recordCallerInfo((new Throwable()).getStackTrace());
			lastMessage = formatMessage(MessageFormatter.format(s, aobj));
			Log.w(tag, lastMessage);
		}
	}

	private static String formatMessage(String paramString)
	{
		return "[line:" + lineNumber + "] - " + paramString;
	}

	// Element 1 of the stack trace is the public logging method's caller
	private static void recordCallerInfo(StackTraceElement[] paramArrayOfStackTraceElement)
	{
		// A caller in Main.java gets the tag "Sdk_Main.java".
		tag = "Sdk_" + paramArrayOfStackTraceElement[1].getFileName();
		methodName = paramArrayOfStackTraceElement[1].getMethodName();
		lineNumber = paramArrayOfStackTraceElement[1].getLineNumber();
	}

	public static void error(String s, Throwable tr)
	{
		if (isDebugEnabled())
		{
			recordCallerInfo((new Throwable()).getStackTrace());
			// There is no MessageFormatter pass here, so s is logged as given, and Log.e appends
			// tr's stack trace.
			lastMessage = formatMessage(s);
			Log.e(tag, lastMessage, tr);
		}
	}
}
