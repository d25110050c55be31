// Stand-in for Minecraft's internal active potion effect (net.minecraft.server.v1_15_R1): type, duration in ticks and amplifier.
package net.minecraft.server.v1_15_R1;

public class MobEffect {
    private final MobEffectList type;
    private final int duration;
    private final int amplifier;

    public MobEffect(MobEffectList type, int duration, int amplifier) {
	this.type = type;
	this.duration = duration;
	this.amplifier = amplifier;
    }

    public MobEffectList getMobEffect() {
	return type;
    }

    public int getDuration() {
	return duration;
    }

    public int getAmplifier() {
	return amplifier;
    }

    @Override
    public String toString() {
	return type + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
