/*
 * Lists online players near the sender within a radius, closest first, as chat lines that can be
 * clicked. The radius comes from the arguments, 200 by default and at least 1, and is capped by
 * the sender's near-max permission value. Players in the same world, other than the sender and
 * visible to them, go into a TreeMap keyed by distance, which keeps them sorted from nearest. Each
 * line shows either a rounded distance with a direction or the exact distance, depending on
 * config. Output stops after the configured count.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIDirection;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class near implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("nope", "&eNobody is near you");
	c.get("list", "&e[place]. &6[playerDisplayName] &e- &7[distance]m");
	c.get("aproxList", "&e[place]. &6[playerDisplayName] &e- &6[dir] &7~[distance]m");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eCheck who is near you", args = "(distance)", tab = "100%%", explanation = {}, regVar = { 0, 1 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {

	int distance = 200;

	// Each numeric argument overwrites the one before, so the last number wins; other words are
	// ignored.
	for (String one : args) {
	    try {
		distance = Integer.parseInt(one);
	    } catch (Exception e) {
	    }
	}

	Player player = (Player) sender;

	if (distance < 1)
	    distance = 1;

	// When the permission gives a maximum value, a larger requested radius is lowered to it.
	PermissionInfo pi = plugin.getPermissionsManager().getPermissionInfo(player, PermissionsManager.CMIPerm.command_near_max_$1, 5000L);
	if (pi != null && pi.getMaxValue() != null && distance > pi.getMaxValue())
	    distance = pi.getMaxValue().intValue();

	Map<Double, Player> map = new TreeMap<Double, Player>();

	Location loc = player.getLocation();
	for (Player one : Bukkit.getOnlinePlayers()) {
	    if (!loc.getWorld().equals(one.getLocation().getWorld()))
		continue;

	    if (one.getUniqueId().equals(player.getUniqueId()))
		continue;
	    double iD = loc.distance(one.getLocation());
	    if (distance < iD || !player.canSee(one))
		continue;

	    // Two players at exactly the same distance share one key, so only the later one stays
	    // listed.
	    map.put(iD, one);
	}

	if (!map.isEmpty()) {
	    int count = 0;
	    Snd snd = new Snd();
	    snd.setSender(player);

	    plugin.sendMessage(sender, LC.info_Spliter);

	    for (Map.Entry<Double, Player> one : map.entrySet()) {
		++count;
		snd.setTarget(one.getValue());
		RawMessage rm = new RawMessage();
		// The rounded mode keeps only the leading digit's magnitude: 7.8 shows 7, 47.3 shows 40,
		// 356 shows 300 and 2450 shows 2000.
		if (Config.NearCommand) {
		    int cL = 0;
		    double id = one.getKey();
		    // Round the distance down to its leading digit's magnitude
		    if (one.getKey() < 10D) {
			cL = one.getKey().intValue();
		    } else if (one.getKey() < 100D) {
			cL = (int) (one.getKey() / 10D) * 10;
		    } else if (one.getKey() < 1000D) {
			cL = (int) (one.getKey() / 100D) * 100;
		    } else {
			cL = (int) (one.getKey() / 1000D) * 1000;
		    }
		    // With direction display on, the line also gets the localized "show" text and a
		    // command that runs the point command with the target's location.
		    rm.add(plugin.getIM(this, "aproxList",
			"[place]", count,
			snd,
			"[distance]", cL,
			"[dir]", CMIDirection.getFromLocations(one.getValue().getLocation(), player.getLocation()).getTranslatedName()),
			Config.NearDirection ? plugin.getMsg(LC.info_Show) : null,
			Config.NearDirection ? plugin
			    .getCommandManager().getLabel() + " " + point.class.getSimpleName() + " " + plugin.getPlayerManager().convertLocToString(one.getValue().getLocation()) : null);
		} else {
		    // The exact mode cuts the distance to two decimals without rounding, e.g. 12.3456
		    // shows 12.34.
		    rm.add(plugin.getIM(this, "list",
			"[place]", count,
			snd,
			"[distance]", ((double) ((int) (one.getKey() * 100))) / 100,
			"[dir]", CMIDirection.getFromLocations(one.getValue().getLocation(), player.getLocation()).getTranslatedName()), Config.NearDirection ? plugin
			    .getMsg(LC.info_Show) : null, Config.NearDirection ? plugin
				.getCommandManager().getLabel() + " " + point.class.getSimpleName() + " " + plugin.getPlayerManager().convertLocToString(one.getValue().getLocation()) : null);
		}
		rm.show(sender);
		// count is 1 for the closest player, so at most NearCommandCount lines are printed.
		if (count >= Config.NearCommandCount)
		    break;
	    }
	} else {
	    plugin.info(this, sender, "nope");
	}

	return true;
    }
}
