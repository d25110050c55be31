// Stand-in for Minecraft's internal item type (net.minecraft.server.v1_15_R1): its id and translation key.
package net.minecraft.server.v1_15_R1;

public class Item {
    private final MinecraftKey key;

    Item(String id, String englishName) {
	this.key = new MinecraftKey(id);
	LocaleLanguage.a().put(getName(), englishName);
    }

    public MinecraftKey getKey() {
	return key;
    }

    public String getName() {
	return "item." + key.getNamespace() + "." + key.getKey();
    }

    @Override
    public String toString() {
	return key.getKey();
    }
}
