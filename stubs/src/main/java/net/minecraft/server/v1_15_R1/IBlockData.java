// Stand-in for Minecraft's internal block state (net.minecraft.server.v1_15_R1): block id, property values and a full or empty collision box.
package net.minecraft.server.v1_15_R1;

import com.google.common.collect.ImmutableMap;

public class IBlockData {
    private final MinecraftKey block;
    private final ImmutableMap<IBlockState<?>, Comparable<?>> states;
    private final boolean solid;
    private final boolean liquid;

    public IBlockData(MinecraftKey block, ImmutableMap<IBlockState<?>, Comparable<?>> states, boolean solid, boolean liquid) {
	this.block = block;
	this.states = states;
	this.solid = solid;
	this.liquid = liquid;
    }

    public MinecraftKey getBlock() {
	return block;
    }

    public ImmutableMap<IBlockState<?>, Comparable<?>> getStateMap() {
	return states;
    }

    public boolean isSolid() {
	return solid;
    }

    public boolean isLiquid() {
	return liquid;
    }

    /** In block-local coordinates: the unit cube for a solid block, empty otherwise. */
    public VoxelShape getCollisionShape(World world, BlockPosition pos) {
	// Only a full cube or nothing here, where Minecraft gives each block its own shape, such as
	// slabs or stairs.
	return new VoxelShape(solid ? new AxisAlignedBB(0, 0, 0, 1, 1, 1) : null);
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof IBlockData && block.equals(((IBlockData) o).block) && states.equals(((IBlockData) o).states);
    }

    @Override
    public int hashCode() {
	return block.hashCode() * 31 + states.hashCode();
    }

    @Override
    public String toString() {
	return "Block{" + block + "}" + (states.isEmpty() ? "" : states);
    }
}
