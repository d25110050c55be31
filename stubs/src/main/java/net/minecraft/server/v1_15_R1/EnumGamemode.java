// Stand-in for Minecraft's internal game mode enum (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public enum EnumGamemode {
    NOT_SET(-1), SURVIVAL(0), CREATIVE(1), ADVENTURE(2), SPECTATOR(3);

    private final int id;

    EnumGamemode(int id) {
	this.id = id;
    }

    public int getId() {
	return id;
    }

    /** Unknown ids give SURVIVAL. */
    public static EnumGamemode getById(int id) {
	for (EnumGamemode m : values())
	    if (m.id == id)
		return m;
	return SURVIVAL;
    }
}
