// Stand-in for the maker's statistics SDK: keeps the events it is given in memory.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class StatService {
	private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

	/** The recorded events as "name:value", oldest first; tests may clear it. */
	public static List<String> getEvents() {
		return sEvents;
	}

	public static void trackCustomEvent(Context context, String event, String... args) {
		sEvents.add(event + ":" + String.join(",", args));
	}

	/** Records the property values in key order, e.g. "button_click:点击首页". */
	public static void trackCustomKVEvent(Context context, String event, Properties prop) {
		StringBuilder values = new StringBuilder();
		for (String key : new TreeSet<String>(prop.stringPropertyNames())) {
			values.append(values.length() == 0 ? "" : ",").append(prop.getProperty(key));
		}
		sEvents.add(event + ":" + values);
	}

	public static void trackBeginPage(Context context, String page) {
		sEvents.add("beginPage:" + page);
	}

	public static void trackEndPage(Context context, String page) {
		sEvents.add("endPage:" + page);
	}
}
