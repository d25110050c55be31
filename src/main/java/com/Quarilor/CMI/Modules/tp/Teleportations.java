/*
 * Every teleport overload ends in the seven-argument teleport. It may refuse or raise the target
 * after getUnsafeReason and getUpLocation look at the blocks, and it records where the player came
 * from for back. Refused targets go into badTps and badTpTimes, two maps kept in step by player id
 * and read back through getBadTp until the keep time runs out. getRandomLocation draws points
 * within a world's random teleport settings and keeps the first one getUnsafeReason accepts.
 */
package com.Quarilor.CMI.Modules.tp;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.RandomTeleport;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * Teleports players after checking that the spot is safe. An unsafe spot is kept for a while so
 * that /cmi tpbypass can still go there.
 */
public class Teleportations {

    public enum TeleportType {
	Tp, TpHere, TpPos, Tpa, TpaHere, TpaAll, Jump, World, Home, Warp, Spawn, Back, DBack, randomTp, Biome, Portal, TimedCommand, Unknown;

	/**
	 * Only the three tpa actions have their own type; every other action becomes Unknown.
	 */
	public static TeleportType fromAction(TpManager.TpAction action) {
	    switch (action) {
	    case tpa:
		return Tpa;
	    case tpahere:
		return TpaHere;
	    case tpaall:
		return TpaAll;
	    default:
		return Unknown;
	    }
	}
    }

    /** How long a refused unsafe location stays available to tpbypass. */
    private static final long BAD_TP_KEEP = 60 * 1000L;

    private final CMI plugin;
    private final Map<UUID, Location> badTps = new HashMap<>();
    private final Map<UUID, Long> badTpTimes = new HashMap<>();
    private final Random random = new Random();

    public Teleportations(CMI plugin) {
	this.plugin = plugin;
    }

    public boolean teleport(CommandSender sender, Player player, Location loc, boolean inform, TeleportType type) {
	return teleport(sender, player, loc, inform, true, true, type);
    }

    public boolean teleport(CommandSender sender, Player player, Location loc, boolean inform, boolean checkSafe, TeleportType type) {
	return teleport(sender, player, loc, inform, checkSafe, true, type);
    }

    /**
     * Moves the player. With checkSafe (and Teleport.SafeLocation on) a spot in lava, inside blocks
     * or over the void is refused and kept for tpbypass; with findSafe a safe spot up to three
     * blocks higher in the same column is taken instead. Inform sends the
     * refusals to the sender. The place left is kept as the player's back location.
     */
    public boolean teleport(CommandSender sender, Player player, Location loc, boolean inform, boolean checkSafe, boolean findSafe, TeleportType type) {
	// A null player, location or world returns false without any message.
	if (player == null || loc == null || loc.getWorld() == null)
	    return false;
	if (checkSafe && plugin.getConfigManager().isTeleportSafeLocation()) {
	    String reason = getUnsafeReason(loc);
	    if (reason != null && findSafe) {
		Location up = getUpLocation(player, loc);
		// A raised spot is taken only up to three blocks above the target: with a target at y 64,
		// a safe spot at 66 is used, while one at 68 leaves the target refused.
		if (up != null && up.getBlockY() - loc.getBlockY() <= 3) {
		    loc = up;
		    reason = null;
		}
	    }
	    if (reason != null) {
		// The target is stored as given, since loc changes only when a raised spot is taken.
		badTps.put(player.getUniqueId(), loc.clone());
		badTpTimes.put(player.getUniqueId(), System.currentTimeMillis());
		if (inform) {
		    plugin.info("tp", sender, "bad.msg", "[reason]", plugin.getIM("tp", "bad." + reason));
		    plugin.info("tp", sender, "bad.extraMsg", "[time]", plugin.getTimeManager().to24hourShort(BAD_TP_KEEP));
		}
		return false;
	    }
	}
	Location from = player.getLocation();
	// Bukkit's teleport returns false when the move does not happen, for example when an event
	// cancels it; the back location is then left as it was.
	if (!player.teleport(loc, TeleportCause.COMMAND)) {
	    if (inform)
		plugin.info("tp", sender, "prevented");
	    return false;
	}
	CMIUser user = plugin.getPlayerManager().getUser(player);
	// Back teleports do not overwrite the stored back location.
	if (user != null && type != TeleportType.Back)
	    user.setLastTeleportLocation(from);
	return true;
    }

    public boolean teleport(Player player, Location loc, TeleportType type) {
	return teleport(player, player, loc, true, type);
    }

    /**
     * A safe place on the ground within the world's random teleport bounds, tried up to 25 times;
     * null when the world has none or no try was safe.
     */
    public Location getRandomLocation(Player player, World world) {
	RandomTeleport rt = plugin.getConfigManager().getRandomTeleport(world, true);
	if (rt == null)
	    return null;
	// min is capped at max so the ring or square never turns inside out.
	int min = Math.min(rt.getMinDistance(), rt.getMaxDistance());
	int max = rt.getMaxDistance();
	for (int i = 0; i < 25; i++) {
	    double x, z;
	    if (rt.isCircle()) {
		double angle = random.nextDouble() * Math.PI * 2;
		// Angle and distance are drawn evenly: with min 100 and max 1000, a point lies 100 to 1000
		// blocks from the center.
		double dist = min + random.nextDouble() * (max - min);
		x = Math.cos(angle) * dist;
		z = Math.sin(angle) * dist;
	    } else {
		// nextInt(2 * max + 1) - max gives -max to max, so with max 1000 each axis ranges from
		// -1000 to 1000.
		x = random.nextInt(max * 2 + 1) - max;
		z = random.nextInt(max * 2 + 1) - max;
		// A point whose x and z both fall inside min is thrown away and still uses up one of the
		// 25 tries.
		if (Math.abs(x) < min && Math.abs(z) < min)
		    continue;
	    }
	    int bx = rt.getCenter().getBlockX() + (int) Math.floor(x);
	    int bz = rt.getCenter().getBlockZ() + (int) Math.floor(z);
	    // Adding half a block to x and z puts the player in the middle of the block.
	    Location loc = new Location(world, bx + 0.5, world.getHighestBlockYAt(bx, bz), bz + 0.5);
	    if (player != null) {
		loc.setYaw(player.getLocation().getYaw());
		loc.setPitch(player.getLocation().getPitch());
	    }
	    // A y of 0 or below is rejected before the safety check.
	    if (loc.getBlockY() > 0 && getUnsafeReason(loc) == null)
		return loc;
	}
	return null;
    }

    /**
     * Why a player would not survive at the location ("lava", "suffocation", "void"), or null
     * when it is safe.
     */
    public String getUnsafeReason(Location loc) {
	Block feet = loc.getBlock();
	Block head = feet.getRelative(0, 1, 0);
	// Lava at feet, head or the block below is checked first, so lava wins over suffocation.
	if (isLava(feet) || isLava(head) || isLava(feet.getRelative(0, -1, 0)))
	    return "lava";
	if (isSolid(feet) || isSolid(head))
	    return "suffocation";
	// Scans down from just below the feet. The first solid block makes the spot safe even after a
	// long fall, lava makes it a lava spot, and water or other liquid makes it safe. Air all the
	// way down to y 0 means void.
	for (int y = feet.getY() - 1; y >= 0; y--) {
	    Block b = loc.getWorld().getBlockAt(feet.getX(), y, feet.getZ());
	    if (isSolid(b) || isLava(b))
		return isLava(b) ? "lava" : null;
	    if (b.isLiquid())
		return null;
	}
	return "void";
    }

    /**
     * The lowest spot from the location up where a player stands on a solid block with room for
     * feet and head; the location's x, z, yaw and pitch are kept. Null when the column has none.
     */
    public Location getUpLocation(Player player, Location loc) {
	int max = loc.getWorld().getMaxHeight();
	// Starts at the location's own block but not below y 1, so there is a block under the feet. It
	// stops two below the height limit to leave room for the head.
	for (int y = Math.max(1, loc.getBlockY()); y < max - 1; y++) {
	    Block feet = loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ());
	    Block under = feet.getRelative(0, -1, 0);
	    // With stone at 64 and air at 65 and 66, the result is 65 when the search starts at 64 or
	    // 65.
	    if (isSolid(under) && !isSolid(feet) && !feet.isLiquid() && !isSolid(feet.getRelative(0, 1, 0)) && !feet.getRelative(0, 1, 0).isLiquid()) {
		Location l = loc.clone();
		l.setY(y);
		return l;
	    }
	}
	return null;
    }

    /**
     * The last unsafe location this player was refused, while it is kept.
     */
    public Location getBadTp(UUID uuid) {
	Long time = badTpTimes.get(uuid);
	// An expired entry is removed from both maps during this lookup, 60 seconds after the refusal.
	if (time == null || time + BAD_TP_KEEP < System.currentTimeMillis()) {
	    badTps.remove(uuid);
	    badTpTimes.remove(uuid);
	    return null;
	}
	return badTps.get(uuid);
    }

    private static boolean isLava(Block b) {
	// The block data text starts with minecraft:lava for lava, which tells it apart from water.
	return b.isLiquid() && b.getBlockData().getAsString().startsWith("minecraft:lava");
    }

    private static boolean isSolid(Block b) {
	// Every block that is neither empty nor liquid counts as solid here.
	return !b.isEmpty() && !b.isLiquid();
    }

    public boolean teleport(Player player, Location loc, boolean inform, TeleportType type) {
	return teleport(player, player, loc, inform, type);
    }

    /**
     * True when the player, unless in creative or spectator mode, stands over nothing solid and
     * would fall once his flight is taken away.
     */
    public boolean needToFly(Player player) {
	if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)
	    return false;
	Block under = player.getLocation().getBlock().getRelative(0, -1, 0);
	// Water or lava below counts as support, so a swimmer does not need to fly.
	return !isSolid(under) && !under.isLiquid();
    }
}
