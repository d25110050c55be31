// Compile-only stand-in for Minecraft 1.13's internals (net.minecraft.server.v1_13_R1), as the v1_13_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_13_R1;

import org.bukkit.craftbukkit.v1_13_R1.entity.CraftEntity;

public abstract class Entity {
    public World world;
    public boolean dead;

    /**
     * Ignores the id, which the real entity sets.
     */
    public void d(int id) {
    }

    public int getId() {
	// Always 0 here; real entities have distinct ids.
	return 0;
    }

    public DataWatcher getDataWatcher() {
	return null;
    }

    public World getWorld() {
	return world;
    }

    /**
     * Always null, unlike the real entity.
     */
    public CraftEntity getBukkitEntity() {
	return null;
    }

    /**
     * Returns the tag unchanged; the real entity writes its data into it.
     */
    public NBTTagCompound save(NBTTagCompound tag) {
	return tag;
    }

    public AxisAlignedBB getBoundingBox() {
	return null;
    }

    /**
     * Setters below do nothing, and queries give null or false, unlike the real entity.
     */
    public void setPosition(double x, double y, double z) {
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
    }

    public void setInvisible(boolean invisible) {
    }

    public void setNoGravity(boolean noGravity) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCustomName(IChatBaseComponent name) {
    }

    public void setCustomNameVisible(boolean visible) {
    }

    public boolean isInvulnerable(DamageSource source) {
	return false;
    }

    public boolean isVehicle() {
	return false;
    }

    public void stopRiding() {
    }
}
