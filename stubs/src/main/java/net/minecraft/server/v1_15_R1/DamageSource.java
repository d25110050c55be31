// Stand-in for Minecraft's internal damage source (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public class DamageSource {
    public static final DamageSource GENERIC = new DamageSource("generic");
    public final String translationIndex;

    public DamageSource(String translationIndex) {
	this.translationIndex = translationIndex;
    }
}
