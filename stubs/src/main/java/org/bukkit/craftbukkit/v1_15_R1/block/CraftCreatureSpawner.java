// Stand-in for CraftBukkit's mob spawner state: what it spawns and its timing and range settings.
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;
import org.bukkit.entity.EntityType;

public class CraftCreatureSpawner extends CraftBlockState implements CreatureSpawner {
    private EntityType spawnedType = EntityType.PIG;
    private int delay = 20;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;

    CraftCreatureSpawner(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	super(world, x, y, z, data);
    }

    @Override
    public EntityType getSpawnedType() {
	return spawnedType;
    }

    @Override
    public void setSpawnedType(EntityType spawnedType) {
	if (spawnedType == null || !spawnedType.isSpawnable())
	    throw new IllegalArgumentException("Can't spawn EntityType " + spawnedType + " from mob spawners!");
	this.spawnedType = spawnedType;
    }

    @Override
    public int getDelay() {
	return delay;
    }

    @Override
    public void setDelay(int delay) {
	if (delay < 0)
	    throw new IllegalArgumentException("Delay cannot be negative");
	this.delay = delay;
    }

    @Override
    public int getMinSpawnDelay() {
	return minSpawnDelay;
    }

    @Override
    public void setMinSpawnDelay(int minSpawnDelay) {
	// Only negative values are refused, unlike CraftBukkit, which also refuses a minimum above the
	// current maximum.
	if (minSpawnDelay < 0)
	    throw new IllegalArgumentException("MinSpawnDelay cannot be negative");
	this.minSpawnDelay = minSpawnDelay;
    }

    @Override
    public int getMaxSpawnDelay() {
	return maxSpawnDelay;
    }

    @Override
    public void setMaxSpawnDelay(int maxSpawnDelay) {
	// Zero, or a maximum below the current minimum, is accepted here, unlike CraftBukkit, which
	// requires a maximum above 0 and not below the minimum.
	if (maxSpawnDelay < 0)
	    throw new IllegalArgumentException("MaxSpawnDelay cannot be negative");
	this.maxSpawnDelay = maxSpawnDelay;
    }

    @Override
    public int getSpawnCount() {
	return spawnCount;
    }

    @Override
    public void setSpawnCount(int spawnCount) {
	if (spawnCount < 0)
	    throw new IllegalArgumentException("SpawnCount cannot be negative");
	this.spawnCount = spawnCount;
    }

    @Override
    public int getMaxNearbyEntities() {
	return maxNearbyEntities;
    }

    @Override
    public void setMaxNearbyEntities(int maxNearbyEntities) {
	if (maxNearbyEntities < 0)
	    throw new IllegalArgumentException("MaxNearbyEntities cannot be negative");
	this.maxNearbyEntities = maxNearbyEntities;
    }

    @Override
    public int getRequiredPlayerRange() {
	return requiredPlayerRange;
    }

    @Override
    public void setRequiredPlayerRange(int requiredPlayerRange) {
	if (requiredPlayerRange < 0)
	    throw new IllegalArgumentException("RequiredPlayerRange cannot be negative");
	this.requiredPlayerRange = requiredPlayerRange;
    }

    @Override
    public int getSpawnRange() {
	return spawnRange;
    }

    @Override
    public void setSpawnRange(int spawnRange) {
	if (spawnRange < 0)
	    throw new IllegalArgumentException("SpawnRange cannot be negative");
	this.spawnRange = spawnRange;
    }

    @Override
    protected String blockEntityId() {
	return "mob_spawner";
    }

    @Override
    protected void save(net.minecraft.server.v1_15_R1.NBTTagCompound tag) {
	net.minecraft.server.v1_15_R1.NBTTagCompound spawnData = new net.minecraft.server.v1_15_R1.NBTTagCompound();
	spawnData.setString("id", "minecraft:" + spawnedType.name().toLowerCase(java.util.Locale.ROOT));
	tag.set("SpawnData", spawnData);
	tag.setShort("Delay", (short) delay);
	tag.setShort("MinSpawnDelay", (short) minSpawnDelay);
	tag.setShort("MaxSpawnDelay", (short) maxSpawnDelay);
	tag.setShort("SpawnCount", (short) spawnCount);
	tag.setShort("MaxNearbyEntities", (short) maxNearbyEntities);
	tag.setShort("RequiredPlayerRange", (short) requiredPlayerRange);
	tag.setShort("SpawnRange", (short) spawnRange);
    }
}
