// Compile-only stand-in for Minecraft 1.12's internals (net.minecraft.server.v1_12_R1), as TagNameManager calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_12_R1;

public abstract class ScoreboardTeamBase {
    public enum EnumNameTagVisibility {
	/**
	 * Only ALWAYS exists here; the real enum has four constants.
	 */
	ALWAYS("always");

	public final String e;

	EnumNameTagVisibility(String name) {
	    this.e = name;
	}
    }
}
