// Compile-only stand-in for Minecraft 1.8's internals (net.minecraft.server.v1_8_R3), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_8_R3;

public abstract class Entity {
    public boolean dead;

    public Entity vehicle;

    /**
     * Always 0 here; the server gives each entity its own id.
     */
    public int getId() {
	return 0;
    }

    public void d(int id) {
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
}
