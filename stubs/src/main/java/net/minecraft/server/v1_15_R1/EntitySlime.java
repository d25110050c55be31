// Stand-in for Minecraft's internal slime/magma cube (net.minecraft.server.v1_15_R1): size and the no-AI flag, as holograms use it.
package net.minecraft.server.v1_15_R1;

public class EntitySlime extends EntityLiving {
    public EntitySlime(EntityTypes<? extends EntitySlime> type, World world) {
	super(type, world);
	setSize(1, true);
    }

    public void setNoAI(boolean value) {
	setFlag(14, 0x01, value);
    }

    public boolean isNoAI() {
	return getFlag(14, 0x01);
    }

    /** Health follows the size (size squared) when resetHealth is set. */
    public void setSize(int size, boolean resetHealth) {
	datawatcher.set(15, size);
	if (resetHealth)
	    setHealth(getMaxHealth());
    }

    public int getSize() {
	return datawatcher.get(15, 1);
    }

    @Override
    public float getMaxHealth() {
	return getSize() * getSize();
    }

    @Override
    protected float width() {
	return super.width() * getSize();
    }

    @Override
    protected float height() {
	return super.height() * getSize();
    }
}
