// Stand-in for Minecraft's internal player advancement data (net.minecraft.server.v1_15_R1): the criteria a player triggered while listened to.
package net.minecraft.server.v1_15_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvancementDataPlayer {
    /**
     * Records only triggered criterion keys; Minecraft keeps progress per advancement.
     */
    private final List<MinecraftKey> triggered = new CopyOnWriteArrayList<>();
    private volatile boolean listening = true;

    /** Stops listening to criteria (the player is unloaded). */
    public void a() {
	listening = false;
    }

    void trigger(MinecraftKey criterion) {
	if (listening)
	    triggered.add(criterion);
    }

    public List<MinecraftKey> getTriggered() {
	return triggered;
    }
}
