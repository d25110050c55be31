// Stand-in for Minecraft's internal statistic (net.minecraft.server.v1_15_R1): one counter, e.g. uses of one item.
package net.minecraft.server.v1_15_R1;

public class Statistic<T> {
    private final String name;

    Statistic(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    @Override
    public String toString() {
	return name;
    }
}
