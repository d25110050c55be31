// Compile-only stand-in for Minecraft 1.11's internals (net.minecraft.server.v1_11_R1), as the v1_11_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_11_R1;

public class EntityItem extends Entity {
    public EntityItem(World world) {
    }

    /**
     * Stores no item, unlike the server's entity.
     */
    public void setItemStack(ItemStack item) {
    }
}
