// Stand-in for Minecraft's internal packet PacketPlayOutEntityEffect (net.minecraft.server.v1_15_R1): a potion effect shown on an entity.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutEntityEffect implements Packet<Object> {
    private final int a;
    private final int b;
    private final int c;
    private final int d;

    public PacketPlayOutEntityEffect(int entityId, MobEffect effect) {
	this.a = entityId;
	this.b = MobEffectList.getId(effect.getMobEffect());
	this.c = effect.getAmplifier();
	// Uncapped here; the server caps duration at 32767.
	this.d = effect.getDuration();
    }
}
