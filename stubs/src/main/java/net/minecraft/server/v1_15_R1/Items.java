// Stand-in for Minecraft's internal item registry (net.minecraft.server.v1_15_R1): the items the version adapter names.
package net.minecraft.server.v1_15_R1;

public class Items {
    private static final java.util.Map<String, Item> byId = new java.util.concurrent.ConcurrentHashMap<>();
    public static final Item AIR = new Item("air", "Air");
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying", "Totem of Undying");

    static {
	byId.put("air", AIR);
	byId.put("totem_of_undying", TOTEM_OF_UNDYING);
    }

    /** The item of that id ("stone"), registered on first use with its id as the English name. */
    public static Item get(String id) {
	return byId.computeIfAbsent(id, k -> new Item(k, k.replace('_', ' ')));
    }
}
