// Stand-in for CraftBukkit's block: a position in a CraftWorld's grid; what is there lives in the world (the world's ground or air where nothing was set).
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x, y, z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
	this.world = world;
	this.x = x;
	this.y = y;
	this.z = z;
    }

    @Override
    public org.bukkit.Material getType() {
	org.bukkit.Material m = org.bukkit.Material.getMaterial(getTypeName());
	return m == null ? org.bukkit.Material.AIR : m;
    }

    @Override
    public void setType(org.bukkit.Material type) {
	// Writes a fresh state without updating neighbouring blocks, unlike CraftBukkit, whose
	// setType(Material) applies physics.
	setTypeName(type.name());
    }

    /** The type's name (a Material name such as "STONE"); Block.getType() maps it to Material. */
    public String getTypeName() {
	return world.getStateAt(x, y, z).getTypeName();
    }

    /** Sets the type by name (a fresh state: a sign starts blank); Block.setType(Material) maps to it. */
    public void setTypeName(String type) {
	world.putState(CraftBlockState.create(world, x, y, z, CraftBlockData.newData(type)));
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
    public World getWorld() {
	return world;
    }

    @Override
    public Chunk getChunk() {
	return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public Location getLocation() {
	return new Location(world, x, y, z);
    }

    @Override
    public Location getLocation(Location loc) {
	if (loc != null) {
	    loc.setWorld(world);
	    loc.setX(x);
	    loc.setY(y);
	    loc.setZ(z);
	    loc.setYaw(0);
	    loc.setPitch(0);
	}
	return loc;
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
	return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
	return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
	return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override
    public BlockFace getFace(Block block) {
	for (BlockFace face : BlockFace.values())
	    if (x + face.getModX() == block.getX() && y + face.getModY() == block.getY() && z + face.getModZ() == block.getZ())
		return face;
	return null;
    }

    @Override
    public BlockState getState() {
	return world.getStateAt(x, y, z).copy();
    }

    @Override
    public BlockData getBlockData() {
	return world.getStateAt(x, y, z).getBlockData();
    }

    /** Same type keeps the block entity (a sign keeps its lines); another type starts a fresh state. */
    @Override
    public void setBlockData(BlockData data) {
	CraftBlockState state = world.getStateAt(x, y, z).copy();
	if (state.getTypeName().equals(((CraftBlockData) data).getTypeName())) {
	    state.setBlockData(data);
	    world.putState(state);
	} else
	    world.putState(CraftBlockState.create(world, x, y, z, ((CraftBlockData) data).clone()));
    }

    /** Legacy (pre-1.13) data values do not exist in this grid. */
    @Override
    public byte getData() {
	// Always 0 in this stub, unlike CraftBukkit, which converts the block's current data to its
	// legacy value.
	return 0;
    }

    @Override
    public Biome getBiome() {
	return world.getBiome(x, z);
    }

    @Override
    public void setBiome(Biome bio) {
	world.setBiome(x, z, bio);
    }

    @Override
    public byte getLightLevel() {
	return (byte) Math.max(getLightFromSky(), getLightFromBlocks());
    }

    /** 15 under open sky in a world with a sky, else 0. */
    @Override
    public byte getLightFromSky() {
	// Only 0 or 15 here, unlike CraftBukkit, which reads the world's sky-light level and so also
	// gives the values in between.
	return (byte) (world.getEnvironment() == World.Environment.NORMAL && world.getHighestBlockYAt(x, z) <= y ? 15 : 0);
    }

    /** What the block itself gives off. */
    @Override
    public byte getLightFromBlocks() {
	// Only the block's own emission by type name, unlike CraftBukkit, which reads the world's
	// block light, including light spread from nearby sources.
	String t = getTypeName();
	if (t.equals("GLOWSTONE") || t.equals("LAVA") || t.equals("SEA_LANTERN") || t.equals("BEACON") || t.endsWith("LANTERN") || t.equals("JACK_O_LANTERN"))
	    return 15;
	return (byte) (t.endsWith("TORCH") ? 14 : 0);
    }

    @Override
    public double getTemperature() {
	// Fixed values by biome name, unlike CraftBukkit, which returns the biome's own temperature.
	String b = getBiome().name();
	if (b.contains("DESERT") || b.contains("SAVANNA") || b.contains("BADLANDS") || b.equals("NETHER"))
	    return 2.0;
	if (b.contains("SNOWY") || b.contains("FROZEN") || b.equals("ICE_SPIKES"))
	    return 0.0;
	return b.contains("JUNGLE") ? 0.95 : 0.8;
    }

    @Override
    public double getHumidity() {
	String b = getBiome().name();
	if (b.contains("DESERT") || b.contains("SAVANNA") || b.contains("BADLANDS") || b.equals("NETHER"))
	    return 0.0;
	return b.contains("JUNGLE") ? 0.9 : b.contains("SWAMP") ? 0.9 : 0.4;
    }

    @Override
    public boolean isEmpty() {
	return ((CraftBlockData) getBlockData()).isAir();
    }

    @Override
    public boolean isLiquid() {
	return ((CraftBlockData) getBlockData()).isLiquid();
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z;
    }

    @Override
    public int hashCode() {
	return ((y << 24 ^ x) << 12 ^ z) ^ world.hashCode();
    }

    @Override
    public String toString() {
	return "CraftBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + getTypeName() + "}";
    }
}
