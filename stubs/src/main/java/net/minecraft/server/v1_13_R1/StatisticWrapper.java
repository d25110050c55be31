// Compile-only stand-in for Minecraft 1.13's internals (net.minecraft.server.v1_13_R1), as the v1_13_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_13_R1;

public class StatisticWrapper<T> {
    /**
     * Null, not a statistic.
     */
    public Statistic<T> b(T value) {
	return null;
    }
}
