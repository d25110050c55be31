package com.Quarilor.CMI.Modules.PlayerMeta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user's own named values, which placeholders can show.
 */
public class PlayerMeta {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    /**
     * The value under the key (any case), or null.
     */
    public String getValue(String key) {
	return key == null ? null : values.get(key.toLowerCase());
    }
}
