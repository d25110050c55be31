// Stand-in for Minecraft's internal dropped item entity (net.minecraft.server.v1_15_R1): the item stack it shows.
package net.minecraft.server.v1_15_R1;

public class EntityItem extends Entity {
    public EntityItem(World world, double x, double y, double z) {
	super(EntityTypes.ITEM, world);
	setPosition(x, y, z);
    }

    public void setItemStack(ItemStack item) {
	datawatcher.set(7, item);
    }

    public ItemStack getItemStack() {
	return datawatcher.get(7, new ItemStack(Items.AIR, 0));
    }
}
