/*
 * Keeps time zones keyed by country and region, filled by GeoIPManager while it reads its file and
 * cleared before each reread; lookups fall back from region to country to UTC.
 */
package com.Quarilor.CMI.Modules.GeoIP;

import java.util.HashMap;
import java.util.Map;

/**
 * Time zones by country and region, as the GeoIP database file names them.
 */
public class timeZone {

    private static final Map<String, String> zones = new HashMap<>();

    static void clear() {
	zones.clear();
    }

    static void add(String countryCode, String region, String zone) {
	zones.put(key(countryCode, region), zone);
	// The first zone seen for a country stays its fallback, while a later line for the same region
	// replaces that region's zone.
	zones.putIfAbsent(key(countryCode, null), zone);
    }

    private static String key(String countryCode, String region) {
	// Keys ignore case: ("us", "ca") and ("US", "CA") both give "US:CA", and a null region gives
	// the country key "US:".
	return (countryCode + ":" + (region == null ? "" : region)).toUpperCase();
    }

    /**
     * The zone of the region, else of the country, else UTC.
     */
    public static String timeZoneByCountryAndRegion(String countryCode, String region) {
	String zone = zones.get(key(countryCode, region));
	if (zone == null)
	    zone = zones.get(key(countryCode, null));
	return zone == null ? "UTC" : zone;
    }
}
