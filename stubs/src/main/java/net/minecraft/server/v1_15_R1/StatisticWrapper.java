// Stand-in for Minecraft's internal statistic type (net.minecraft.server.v1_15_R1): one statistic per item, made once.
package net.minecraft.server.v1_15_R1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticWrapper<T> {
    private final String name;
    private final Map<T, Statistic<T>> stats = new ConcurrentHashMap<>();

    StatisticWrapper(String name) {
	this.name = name;
    }

    public Statistic<T> b(T value) {
	return stats.computeIfAbsent(value, v -> new Statistic<>("minecraft." + name + ":minecraft." + v));
    }
}
