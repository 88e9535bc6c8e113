/*
 * Keeps one wrapper around a private shared preferences file, tied to the application context. It
 * offers string and boolean reads and writes; each write commits straight away.
 */
package com.tencent.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and login state, kept in one shared preferences file.
 */
public class Preference {
	private static final String PREF_NAME = "com.tencent.app";
	private static Preference mInstance;
	/**
	 * Kept so getInstance can tell whether a later caller has the same application context.
	 */
	private final Context mContext;
	private final SharedPreferences mPref;

	private Preference(Context aContext) {
		mContext = aContext;
		mPref = aContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized, so two threads cannot both see null and build separate instances.
	 */
	public static synchronized Preference getInstance(Context aContext) {
		// The application context is stored, so keeping it in a static field does not hold an
		// activity alive.
		Context appContext = aContext.getApplicationContext();
		// A new instance is built only when none exists or the application context differs, so
		// callers in one process share one instance.
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new Preference(appContext);
		}
		return mInstance;
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String readSharedPreferences(String strKey) {
		return mPref.getString(strKey, null);
	}

	public boolean readSharedPreferences(String strKey, boolean bDefault) {
		// bDefault is returned when the key is absent.
		return mPref.getBoolean(strKey, bDefault);
	}

	/**
	 * Writing null removes the key.
	 */
	public void writeSharedPreferences(String strKey, String strValue) {
		if (strValue == null) {
			removeSharedPreferences(strKey);
		} else {
			// commit writes synchronously and blocks the calling thread until the file is saved.
			mPref.edit().putString(strKey, strValue).commit();
		}
	}

	public void writeSharedPreferences(String strKey, boolean bValue) {
		mPref.edit().putBoolean(strKey, bValue).commit();
	}

	public void removeSharedPreferences(String strKey) {
		mPref.edit().remove(strKey).commit();
	}
}
