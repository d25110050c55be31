// Stand-in for Minecraft's internal world (net.minecraft.server.v1_15_R1): its dimension, save data, the server world's blocks and ray traces.
package net.minecraft.server.v1_15_R1;

import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class World {
    public final WorldProvider worldProvider;
    public final WorldData worldData = new WorldData();
    private final CraftWorld world;

    protected World(CraftWorld world, DimensionManager dimension) {
	this.world = world;
	this.worldProvider = new WorldProvider(dimension);
    }

    public CraftWorld getWorld() {
	return world;
    }

    /** The block the server's world holds there. */
    public IBlockData getType(BlockPosition pos) {
	return ((CraftBlockData) world.getBlockAt(pos.getX(), pos.getY(), pos.getZ()).getBlockData()).getState();
    }

    /** Sends the entity status (e.g. 35, the totem animation) to the players in this world. */
    public void broadcastEntityEffect(Entity entity, byte status) {
	PacketPlayOutEntityStatus packet = new PacketPlayOutEntityStatus(entity, status);
	// Every player in this world with a connection gets it here, while the game sends it only to
	// the players tracking the entity and to the entity itself.
	for (Player p : world.getPlayers())
	    if (((CraftPlayer) p).getHandle().playerConnection != null)
		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /** Walks the blocks along the segment and stops at the first solid one (or liquid, when fluids count). */
    public MovingObjectPositionBlock rayTrace(RayTrace trace) {
	Vec3D a = trace.b(), b = trace.a();
	double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
	int x = floor(a.x), y = floor(a.y), z = floor(a.z);
	int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
	double tx = next(a.x, x, sx, dx), ty = next(a.y, y, sy, dy), tz = next(a.z, z, sz, dz);
	double t = 0;
	EnumDirection face = EnumDirection.a(-dx, -dy, -dz);
	while (t <= 1) {
	    BlockPosition pos = new BlockPosition(x, y, z);
	    IBlockData data = getType(pos);
	    // Any solid block counts as a full cube here and SOURCE_ONLY acts as ANY, while the game
	    // traces each block's shape and, for SOURCE_ONLY, only fluid sources.
	    if (data.isSolid() || data.isLiquid() && trace.fluid != RayTrace.FluidCollisionOption.NONE)
		return new MovingObjectPositionBlock(new Vec3D(a.x + dx * t, a.y + dy * t, a.z + dz * t), face, pos, false);
	    if (tx <= ty && tx <= tz) {
		t = tx;
		tx += sx == 0 ? 0 : 1 / Math.abs(dx);
		x += sx;
		face = sx > 0 ? EnumDirection.WEST : EnumDirection.EAST;
	    } else if (ty <= tz) {
		t = ty;
		ty += sy == 0 ? 0 : 1 / Math.abs(dy);
		y += sy;
		face = sy > 0 ? EnumDirection.DOWN : EnumDirection.UP;
	    } else {
		t = tz;
		tz += sz == 0 ? 0 : 1 / Math.abs(dz);
		z += sz;
		face = sz > 0 ? EnumDirection.NORTH : EnumDirection.SOUTH;
	    }
	}
	return new MovingObjectPositionBlock(b, EnumDirection.a(dx, dy, dz), new BlockPosition(floor(b.x), floor(b.y), floor(b.z)), true);
    }

    private static int floor(double d) {
	return (int) Math.floor(d);
    }

    /** The fraction of the segment at which the ray first leaves block coordinate c along one axis. */
    private static double next(double from, int c, int step, double d) {
	if (step == 0)
	    return Double.POSITIVE_INFINITY;
	return (step > 0 ? c + 1 - from : from - c) / Math.abs(d);
    }
}
