// Compile-only stand-in for Minecraft 1.9's internals (net.minecraft.server.v1_9_R1), as the v1_9_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_9_R1;

public abstract class Entity {
    public boolean dead;

    /**
     * Always 0 here, so every entity reports the same id, unlike Minecraft's unique ids.
     */
    public int getId() {
	return 0;
    }

    public DataWatcher getDataWatcher() {
	return null;
    }

    public void setCustomName(String name) {
    }

    public void setCustomNameVisible(boolean visible) {
    }

    public void setInvisible(boolean invisible) {
    }

    public World getWorld() {
	return null;
    }

    public AxisAlignedBB getBoundingBox() {
	return null;
    }

    public void e(NBTTagCompound nbt) {
    }

    public boolean isInvulnerable(DamageSource source) {
	return false;
    }

    public void h(int id) {
    }

    public boolean isVehicle() {
	return false;
    }

    public void stopRiding() {
    }
}
