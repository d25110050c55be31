// Stand-in for Minecraft's internal item stack (net.minecraft.server.v1_15_R1): item, count and NBT tag.
package net.minecraft.server.v1_15_R1;

public final class ItemStack {
    private final Item item;
    private int count;
    private NBTTagCompound tag;

    public ItemStack(Item item, int count) {
	this.item = item == null ? Items.AIR : item;
	this.count = count;
    }

    public Item getItem() {
	return count <= 0 ? Items.AIR : item;
    }

    public int getCount() {
	return count;
    }

    public void setCount(int count) {
	this.count = count;
    }

    public boolean isEmpty() {
	return item == Items.AIR || count <= 0;
    }

    public boolean hasTag() {
	return tag != null;
    }

    public NBTTagCompound getTag() {
	return tag;
    }

    public void setTag(NBTTagCompound tag) {
	this.tag = tag;
    }

    @Override
    public String toString() {
	return count + " " + item;
    }
}
