// Stand-in for Minecraft's internal item registry (net.minecraft.server.v1_15_R1): the items the version adapter names.
package net.minecraft.server.v1_15_R1;

public class Items {
    public static final Item AIR = new Item("air", "Air");
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying", "Totem of Undying");
}
