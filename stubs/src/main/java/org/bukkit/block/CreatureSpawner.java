// Stand-in for the Bukkit API (org.bukkit.block.CreatureSpawner): a mob spawner's settings.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends TileState {
    EntityType getSpawnedType();

    void setSpawnedType(EntityType type);

    int getDelay();

    void setDelay(int delay);

    int getMinSpawnDelay();

    void setMinSpawnDelay(int delay);

    int getMaxSpawnDelay();

    void setMaxSpawnDelay(int delay);

    int getSpawnCount();

    void setSpawnCount(int spawnCount);

    int getMaxNearbyEntities();

    void setMaxNearbyEntities(int maxNearbyEntities);

    int getRequiredPlayerRange();

    void setRequiredPlayerRange(int requiredPlayerRange);

    int getSpawnRange();

    void setSpawnRange(int spawnRange);
}
