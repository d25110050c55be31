// Stand-in for Minecraft's internal language table (net.minecraft.server.v1_15_R1): translation keys to English names.
package net.minecraft.server.v1_15_R1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocaleLanguage {
    private static final LocaleLanguage INSTANCE = new LocaleLanguage();
    private final Map<String, String> names = new ConcurrentHashMap<>();

    public static LocaleLanguage a() {
	return INSTANCE;
    }

    /** The English text for the key, or the key itself when there is none. */
    public synchronized String a(String key) {
	return names.getOrDefault(key, key);
    }

    void put(String key, String name) {
	names.put(key, name);
    }
}
