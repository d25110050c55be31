/*
 * Stores each value in a metaValues wrapper in insertion order. toString and fromString turn the
 * map into text and back, one pair per line.
 */
package com.Quarilor.CMI.Modules.PlayerMeta;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's own key and value pairs (keys in lower case), which placeholders can show; kept in the
 * UserMeta column one "key:value" a line.
 */
public class PlayerMeta {

    public static class metaValues {
	private final String value;

	public metaValues(String value) {
	    this.value = value;
	}

	public String getValue() {
	    return value;
	}
    }

    private final Map<String, metaValues> map = new LinkedHashMap<>();

    public void add(String key, String value) {
	// Keys are stored in lower case, and a repeated key replaces the old value.
	map.put(key.toLowerCase(), new metaValues(value));
    }

    public void remove(String key) {
	map.remove(key.toLowerCase());
    }

    /**
     * The value under the key (any case), or null.
     */
    public String getValue(String key) {
	metaValues v = key == null ? null : map.get(key.toLowerCase());
	return v == null ? null : v.getValue();
    }

    public Map<String, metaValues> getMap() {
	return map;
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	for (Map.Entry<String, metaValues> one : map.entrySet())
	    sb.append(sb.length() == 0 ? "" : "\n").append(one.getKey()).append(':').append(one.getValue().getValue().replace("\n", " "));
	return sb.toString();
    }

    public void fromString(String text) {
	map.clear();
	// Each line splits at its first ":", so "home:world:1:2" gives key "home" and value
	// "world:1:2". Lines with no ":", or starting with one, are skipped, and the old entries are
	// cleared first.
	for (String one : text.split("\n")) {
	    int i = one.indexOf(':');
	    if (i > 0)
		add(one.substring(0, i), one.substring(i + 1));
	}
    }

}
