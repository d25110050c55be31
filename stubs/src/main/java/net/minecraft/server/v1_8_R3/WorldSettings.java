// Compile-only stand-in for Minecraft 1.8's internals (net.minecraft.server.v1_8_R3), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_8_R3;

public class WorldSettings {
    public enum EnumGamemode {
	;
	/**
	 * Always null here, as this enum has no constants; Minecraft's maps the id to a game mode.
	 */
	public static EnumGamemode getById(int id) {
	    return null;
	}
    }
}
