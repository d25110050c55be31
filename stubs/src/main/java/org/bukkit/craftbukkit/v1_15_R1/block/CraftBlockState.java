// Stand-in for CraftBukkit's block state: a copy of one grid position's data; update() writes it back to the world.
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;

public class CraftBlockState implements BlockState, Cloneable {
    protected final CraftWorld world;
    protected final int x, y, z;
    protected CraftBlockData data;

    protected CraftBlockState(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	this.world = world;
	this.x = x;
	this.y = y;
	this.z = z;
	this.data = data;
    }

    /** A new state for the data's type: signs, command blocks, spawners, shulker boxes and chests get their block-entity kind. */
    public static CraftBlockState create(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	// Only these kinds get their own class: other block entities such as furnaces or hoppers get a
	// plain state, and a barrel gets a chest, unlike CraftBukkit, which gives each its own
	// BlockState class, such as Barrel.
	String t = data.getTypeName();
	if (t.endsWith("SIGN"))
	    return new CraftSign(world, x, y, z, data);
	if (t.endsWith("COMMAND_BLOCK"))
	    return new CraftCommandBlock(world, x, y, z, data);
	if (t.equals("SPAWNER"))
	    return new CraftCreatureSpawner(world, x, y, z, data);
	if (t.endsWith("SHULKER_BOX"))
	    return new CraftShulkerBox(world, x, y, z, data);
	if (t.equals("CHEST") || t.equals("TRAPPED_CHEST") || t.equals("BARREL"))
	    return new CraftChest(world, x, y, z, data);
	return new CraftBlockState(world, x, y, z, data);
    }

    /** A copy detached from the world. */
    public CraftBlockState copy() {
	try {
	    CraftBlockState c = (CraftBlockState) super.clone();
	    c.data = data.clone();
	    return c;
	} catch (CloneNotSupportedException e) {
	    throw new Error(e);
	}
    }

    public String getTypeName() {
	return data.getTypeName();
    }

    @Override
    public org.bukkit.Material getType() {
	org.bukkit.Material m = org.bukkit.Material.getMaterial(getTypeName());
	return m == null ? org.bukkit.Material.AIR : m;
    }

    @Override
    public void setType(org.bukkit.Material type) {
	data = CraftBlockData.newData(type.name());
    }

    public boolean isTileEntity() {
	return getClass() != CraftBlockState.class;
    }

    @Override
    public Block getBlock() {
	return world.getBlockAt(x, y, z);
    }

    @Override
    public World getWorld() {
	return world;
    }

    @Override
    public int getX() {
	return x;
    }

    @Override
    public int getY() {
	return y;
    }

    @Override
    public int getZ() {
	return z;
    }

    @Override
    public Location getLocation() {
	return new Location(world, x, y, z);
    }

    @Override
    public Chunk getChunk() {
	return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public BlockData getBlockData() {
	return data.clone();
    }

    @Override
    public void setBlockData(BlockData data) {
	this.data = ((CraftBlockData) data).clone();
    }

    @Override
    public boolean isPlaced() {
	return true;
    }

    @Override
    public boolean update() {
	return update(false);
    }

    @Override
    public boolean update(boolean force) {
	return update(force, true);
    }

    /** Writes this copy back; unless forced, only while the world still has the same type there. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
	// applyPhysics is ignored and the write never updates neighbours, unlike CraftBukkit, where
	// true applies physics.
	if (!force && !world.getStateAt(x, y, z).getTypeName().equals(getTypeName()))
	    return false;
	world.putState(copy());
	return true;
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + "{" + data.getAsString() + " at " + x + "," + y + "," + z + "}";
    }

    /** The block entity's NBT (id, x, y, z and its own data); null for a block without a block entity. */
    public net.minecraft.server.v1_15_R1.NBTTagCompound getSnapshotNBT() {
	if (!isTileEntity())
	    return null;
	net.minecraft.server.v1_15_R1.NBTTagCompound tag = new net.minecraft.server.v1_15_R1.NBTTagCompound();
	tag.setString("id", "minecraft:" + blockEntityId());
	tag.setInt("x", x);
	tag.setInt("y", y);
	tag.setInt("z", z);
	save(tag);
	return tag;
    }

    protected String blockEntityId() {
	return getTypeName().toLowerCase(java.util.Locale.ROOT);
    }

    /** Writes the kind's own data into the tag. */
    protected void save(net.minecraft.server.v1_15_R1.NBTTagCompound tag) {
    }
}
