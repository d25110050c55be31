// Stand-in for the Bukkit API (org.bukkit.util.RayTraceResult): where a ray hit a block or an entity.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

/**
 * Bukkit overrides equals and hashCode here; in this stub two results compare by identity.
 */
public class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;
    private final BlockFace hitBlockFace;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace, Entity hitEntity) {
	this.hitPosition = hitPosition.clone();
	this.hitBlock = hitBlock;
	this.hitBlockFace = hitBlockFace;
	this.hitEntity = hitEntity;
    }

    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
	this(hitPosition, hitBlock, hitBlockFace, null);
    }

    public RayTraceResult(Vector hitPosition, Entity hitEntity) {
	this(hitPosition, null, null, hitEntity);
    }

    public Vector getHitPosition() {
	return hitPosition.clone();
    }

    public Block getHitBlock() {
	return hitBlock;
    }

    public BlockFace getHitBlockFace() {
	return hitBlockFace;
    }

    public Entity getHitEntity() {
	return hitEntity;
    }
}
