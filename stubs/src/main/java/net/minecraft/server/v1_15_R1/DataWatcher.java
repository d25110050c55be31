// Stand-in for Minecraft's internal entity metadata (net.minecraft.server.v1_15_R1): indexed values and which changed since last sent.
package net.minecraft.server.v1_15_R1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DataWatcher {
    private final Map<Integer, Object> values = new TreeMap<>();
    private final TreeSet<Integer> dirty = new TreeSet<>();

    /**
     * Keyed by bare index with no registration; Minecraft's uses registered DataWatcherObject
     * keys.
     */
    public void set(int index, Object value) {
	if (!value.equals(values.put(index, value)))
	    dirty.add(index);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int index, T fallback) {
	return (T) values.getOrDefault(index, fallback);
    }

    /** The values to send: all, or only those changed since the last call; either way none count as changed afterwards. */
    Map<Integer, Object> take(boolean all) {
	Map<Integer, Object> out = new LinkedHashMap<>();
	for (Map.Entry<Integer, Object> e : values.entrySet())
	    if (all || dirty.contains(e.getKey()))
		out.put(e.getKey(), e.getValue());
	dirty.clear();
	return out;
    }
}
