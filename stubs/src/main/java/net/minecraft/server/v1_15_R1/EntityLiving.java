// Stand-in for Minecraft's internal living entity (net.minecraft.server.v1_15_R1): health and active potion effects.
package net.minecraft.server.v1_15_R1;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EntityLiving extends Entity {
    private final Map<MobEffectList, MobEffect> effects = new LinkedHashMap<>();

    protected EntityLiving(EntityTypes<? extends EntityLiving> type, World world) {
	super(type, world);
	datawatcher.set(8, getMaxHealth());
    }

    /**
     * Fixed at 20 here, where Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() {
	return 20.0F;
    }

    public float getHealth() {
	return datawatcher.get(8, 0F);
    }

    public void setHealth(float health) {
	datawatcher.set(8, Math.max(0F, Math.min(health, getMaxHealth())));
    }

    public Collection<MobEffect> getEffects() {
	return effects.values();
    }

    /** Keeps the stronger or longer effect when one of the same type is active. */
    public boolean addEffect(MobEffect effect) {
	MobEffect old = effects.get(effect.getMobEffect());
	if (old != null && (old.getAmplifier() > effect.getAmplifier() || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration()))
	    return false;
	effects.put(effect.getMobEffect(), effect);
	return true;
    }

    public boolean removeAllEffects() {
	boolean any = !effects.isEmpty();
	effects.clear();
	return any;
    }

    @Override
    protected void a(NBTTagCompound tag) {
	if (tag.hasKeyOfType("Health", 99))
	    setHealth(tag.getFloat("Health"));
	effects.clear();
	NBTTagList list = tag.getList("ActiveEffects", 10);
	for (int i = 0; i < list.size(); i++) {
	    NBTTagCompound e = list.getCompound(i);
	    MobEffectList type = MobEffects.byId(e.getByte("Id"));
	    if (type != null)
		addEffect(new MobEffect(type, e.getInt("Duration"), e.getByte("Amplifier")));
	}
    }

    @Override
    protected void b(NBTTagCompound tag) {
	tag.set("Health", NBTTagFloat.a(getHealth()));
	if (effects.isEmpty())
	    return;
	// Each entry holds only Id, Amplifier and Duration, unlike Minecraft, which also writes
	// Ambient, ShowParticles and ShowIcon.
	NBTTagList list = new NBTTagList();
	for (MobEffect effect : effects.values()) {
	    NBTTagCompound e = new NBTTagCompound();
	    e.setByte("Id", (byte) MobEffectList.getId(effect.getMobEffect()));
	    e.setByte("Amplifier", (byte) effect.getAmplifier());
	    e.setInt("Duration", effect.getDuration());
	    list.add(e);
	}
	tag.set("ActiveEffects", list);
    }
}
