// Stand-in for Minecraft's internal potion effect type (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public class MobEffectList {
    private final int id;
    private final String name;

    MobEffectList(int id, String name) {
	this.id = id;
	this.name = name;
    }

    public static int getId(MobEffectList effect) {
	return effect.id;
    }

    @Override
    public String toString() {
	return "effect.minecraft." + name;
    }
}
