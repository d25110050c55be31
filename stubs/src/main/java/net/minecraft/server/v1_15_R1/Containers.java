// Stand-in for Minecraft's internal container types (net.minecraft.server.v1_15_R1), as the open window packet names them.
package net.minecraft.server.v1_15_R1;

public class Containers {
    public static final Containers ANVIL = new Containers("anvil");
    public static final Containers FURNACE = new Containers("furnace");

    private final String name;

    /**
     * Minecraft's takes a factory, not a name.
     */
    private Containers(String name) {
	this.name = name;
    }

    @Override
    public String toString() {
	return "minecraft:" + name;
    }
}
