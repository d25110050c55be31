// Compile-only stand-in for CraftBukkit 1.14's internals (org.bukkit.craftbukkit.v1_14_R1.util), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package org.bukkit.craftbukkit.v1_14_R1.util;

import net.minecraft.server.v1_14_R1.MovingObjectPosition;
import org.bukkit.World;
import org.bukkit.util.RayTraceResult;

public class CraftRayTraceResult {
    public static RayTraceResult fromNMS(World world, MovingObjectPosition position) {
	// Always null, as for a miss; CraftBukkit converts a hit into a RayTraceResult.
	return null;
    }
}
