/*
 * Parses a biome name, an optional chunk range and an optional world, builds a WorldInfo square of
 * chunks around a centre, and hands a FindBiomeInfo to the find-biome manager, which runs the
 * search itself. The centre is the player's current chunk when he searches his own world, and the
 * spawn chunk of any other world. perform only starts the search and reports how many chunks it
 * will cover.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.FindBiome.FindBiomeInfo;
import com.Quarilor.CMI.Modules.Region.WorldInfo;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Looks for a biome through the chunks around the player (or the spawn of another world) and
 * teleports him to the first one found far enough away.
 */
public class findbiome implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("infoShow", "&eTPS: &6[tps] &eChunks left: &6[left] &eTime left: &6[time] &eSpeed: &6[speed]");
	c.get("cantFindBiome", "&cCan't find the biome in &6[amount] &cchunks");
	c.get("teleportedTo", "&eTeleported to &6[biome] &ebiome");
	c.get("noBiome", "&cThere is no biome by this name");
	c.get("searching", "&eLooking for &6[biome] &ein &6[amount] &echunks");
    }

    @Override
    @CAnnotation(priority = 287, info = "&eFinds a biome and teleports you there", args = "[biome] (range) (worldName)", tab = { "", "", "worlds" }, explanation = {
	"Range is in chunks around you, or around the spawn of another world, Scan.DefaultRange when not given", "Example:", "/cmi findbiome desert 50" }, regVar = { 1, 2,
	    3 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// The cast assumes the sender is a player; his world and location are used below.
	Player player = (Player) sender;
	Biome biome;
	try {
	    // Biome.valueOf needs the exact constant name, so the input is upper-cased first, e.g.
	    // desert becomes DESERT; an unknown name throws IllegalArgumentException and ends the
	    // command with noBiome.
	    biome = Biome.valueOf(args[0].toUpperCase());
	} catch (IllegalArgumentException e) {
	    plugin.info(this, sender, "noBiome");
	    return null;
	}
	int range = plugin.getConfigManager().DefaultRange;
	World world = player.getWorld();
	// Every later argument is tried as a number first: a number sets the range, anything else is
	// looked up as a world. The order does not matter and a later number overrides an earlier one,
	// so 'desert world_nether 50' and 'desert 50 world_nether' both give range 50 in world_nether.
	for (int i = 1; i < args.length; i++) {
	    try {
		range = Integer.parseInt(args[i]);
	    } catch (NumberFormatException e) {
		world = plugin.getUtilManager().getWorld(args[i]);
		if (world == null) {
		    plugin.sendMessage(sender, LC.info_NoWorld);
		    return null;
		}
	    }
	}
	// The worlds are compared rather than positions: the same world centres on the player, any
	// other world on its spawn.
	Chunk center = world.equals(player.getWorld()) ? player.getLocation().getChunk() : world.getSpawnLocation().getChunk();
	WorldInfo ri = new WorldInfo(world, center.getX(), center.getZ(), range);
	plugin.info(this, sender, "searching", "[biome]", biome.name().toLowerCase(), "[amount]", ri.getTotalChunks());
	plugin.getFindBiomeManager().start(new FindBiomeInfo(player, biome, ri));
	return true;
    }
}
