// Stand-in for Minecraft's internal statistic registry (net.minecraft.server.v1_15_R1): the statistic types the version adapter uses.
package net.minecraft.server.v1_15_R1;

public class StatisticList {
    public static final StatisticWrapper<Item> ITEM_USED = new StatisticWrapper<>("used");
}
