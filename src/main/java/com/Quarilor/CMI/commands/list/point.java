/*
 * Tells a player how far away, in whole metres, a location given as one world;x;y;z argument is,
 * and in which direction it lies from him. The location must parse and must be in the player's own
 * world.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIDirection;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class point implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "&eThe place is &6[distance]m &eto the &6[dir]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eShows which way a location lies", args = "[world;x;y;z]", tab = {}, explanation = {}, regVar = { 1 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Player player = (Player) sender;
	Location loc = plugin.getPlayerManager().convertStringToLocation(args[0]);
	if (loc == null) {
	    plugin.sendMessage(sender, LC.info_IncorrectLocation);
	    return null;
	}
	// Location.distance throws for locations in different worlds, so this check has to come first.
	if (!loc.getWorld().equals(player.getWorld())) {
	    plugin.sendMessage(sender, LC.info_differentWorld);
	    return null;
	}
	// The distance is cut to an int, so 12.9 shows as 12; the direction comes from CMIDirection
	// comparing the player's location with the target.
	plugin.info(this, sender, "feedback", "[distance]", (int) player.getLocation().distance(loc), "[dir]",
	    CMIDirection.getFromLocations(player.getLocation(), loc).getTranslatedName());
	return true;
    }
}
