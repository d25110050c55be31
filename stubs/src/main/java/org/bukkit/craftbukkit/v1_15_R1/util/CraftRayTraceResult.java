// Stand-in for CraftBukkit's CraftRayTraceResult (org.bukkit.craftbukkit.v1_15_R1.util): Minecraft's block ray trace result as Bukkit's.
package org.bukkit.craftbukkit.v1_15_R1.util;

import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import net.minecraft.server.v1_15_R1.MovingObjectPosition.EnumMovingObjectType;
import net.minecraft.server.v1_15_R1.MovingObjectPositionBlock;

public final class CraftRayTraceResult {

    /** Null when the trace hit nothing. */
    public static RayTraceResult fromNMS(World world, MovingObjectPositionBlock nms) {
	// Takes block hits only, while CraftBukkit's fromNMS also turns entity hits into results.
	if (nms == null || nms.getType() == EnumMovingObjectType.MISS)
	    return null;
	Vector pos = new Vector(nms.getPos().x, nms.getPos().y, nms.getPos().z);
	return new RayTraceResult(pos, world.getBlockAt(nms.getBlockPosition().getX(), nms.getBlockPosition().getY(), nms.getBlockPosition().getZ()),
		BlockFace.valueOf(nms.getDirection().name()));
    }
}
