/*
 * Wraps one snapshot of a spawner's state. The getters read the snapshot and the setters change
 * only the snapshot; nothing reaches the world until update() is called.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

/**
 * A copy of a spawner block's settings (delays in ticks); update() writes them back to the block.
 */
public class CMISpawner {

    private final CreatureSpawner state;

    public CMISpawner(Block block) {
	// The block must be a spawner, or this cast throws ClassCastException. The state is taken
	// once, so later changes to the block in the world aren't seen here.
	state = (CreatureSpawner) block.getState();
    }

    public EntityType getSpawnedType() {
	return state.getSpawnedType();
    }

    public int getDelay() {
	return state.getDelay();
    }

    public void setDelay(int delay) {
	state.setDelay(delay);
    }

    public int getMinSpawnDelay() {
	return state.getMinSpawnDelay();
    }

    public void setMinSpawnDelay(int delay) {
	state.setMinSpawnDelay(delay);
    }

    public int getMaxSpawnDelay() {
	return state.getMaxSpawnDelay();
    }

    public void setMaxSpawnDelay(int delay) {
	state.setMaxSpawnDelay(delay);
    }

    public int getSpawnCount() {
	return state.getSpawnCount();
    }

    public void setSpawnCount(int count) {
	state.setSpawnCount(count);
    }

    public int getMaxNearbyEntities() {
	return state.getMaxNearbyEntities();
    }

    public void setMaxNearbyEntities(int max) {
	state.setMaxNearbyEntities(max);
    }

    public int getRequiredPlayerRange() {
	return state.getRequiredPlayerRange();
    }

    public void setRequiredPlayerRange(int range) {
	state.setRequiredPlayerRange(range);
    }

    public int getSpawnRange() {
	return state.getSpawnRange();
    }

    public void setSpawnRange(int range) {
	state.setSpawnRange(range);
    }

    public boolean update() {
	// Force is true, so the snapshot is written even if the block's type has changed since. The
	// boolean result comes from the server's update call.
	return state.update(true);
    }
}
