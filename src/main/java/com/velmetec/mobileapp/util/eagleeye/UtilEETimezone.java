package com.velmetec.mobileapp.util.eagleeye;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * The time zones a camera or bridge can be set to.
 */
public class UtilEETimezone {

	/**
	 * The zone ids the service takes ("America/New_York", "UTC"): every Area/Location zone plus
	 * UTC, ordered by standard UTC offset (west to east), then by name. The abbreviations
	 * and Etc/ and SystemV/ aliases are left out.
	 */
	public static List<String> getTimeZones() {
		List<String> ids = new ArrayList<>();
		ids.add("UTC");
		for (String id : TimeZone.getAvailableIDs()) {
			if (id.contains("/") && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
				ids.add(id);
			}
		}
		Collections.sort(ids, Comparator
				.comparingInt((String id) -> TimeZone.getTimeZone(id).getRawOffset())
				.thenComparing(id -> id));
		return ids;
	}
}
