// Stand-in for Minecraft's internal advancement registry (net.minecraft.server.v1_15_R1): loaded advancements by key.
package net.minecraft.server.v1_15_R1;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Advancements {
    public final Map<MinecraftKey, Advancement> advancements = new ConcurrentHashMap<>();

    /** Loads the given advancements, parents before children; those whose parent never loads are logged and dropped. */
    public void a(Map<MinecraftKey, Advancement.SerializedAdvancement> map) {
	boolean progress = true;
	while (!map.isEmpty() && progress) {
	    progress = false;
	    for (Iterator<Map.Entry<MinecraftKey, Advancement.SerializedAdvancement>> it = map.entrySet().iterator(); it.hasNext();) {
		Map.Entry<MinecraftKey, Advancement.SerializedAdvancement> e = it.next();
		if (e.getValue().canBuild(advancements)) {
		    advancements.put(e.getKey(), e.getValue().build(e.getKey(), advancements));
		    it.remove();
		    progress = true;
		}
	    }
	}
	// Logs a warning through java.util.logging; Minecraft logs an error with its own logger.
	for (MinecraftKey key : map.keySet())
	    Logger.getLogger("Minecraft").warning("Couldn't load advancement " + key);
    }
}
