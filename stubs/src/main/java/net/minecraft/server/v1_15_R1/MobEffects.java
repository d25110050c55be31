// Stand-in for Minecraft's internal potion effect registry (net.minecraft.server.v1_15_R1): the types the version adapter uses.
package net.minecraft.server.v1_15_R1;

public class MobEffects {
    public static final MobEffectList REGENERATION = new MobEffectList(10, "regeneration");
    public static final MobEffectList ABSORBTION = new MobEffectList(22, "absorption");

    /**
     * Other ids give null here, dropping those effects.
     */
    static MobEffectList byId(int id) {
	for (MobEffectList e : new MobEffectList[] { REGENERATION, ABSORBTION })
	    if (MobEffectList.getId(e) == id)
		return e;
	return null;
    }
}
