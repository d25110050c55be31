/*
 * Adds a spawn point from order-free arguments: true/false flags, a group, a random range, a list
 * of worlds, an explicit location and a player name. The point goes to SpawnUtil and is saved
 * immediately. An explicit location wins over the target player's position. When the point was not
 * marked as a respawn location, the sender also gets a clickable message that re-runs the same
 * command with "true" appended.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.SpawnUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class setspawn implements Cmd {
    @Override
    public void getExtra(ConfigReader cfg) {
        cfg.get("feedback", "&6Spawn point set ([world],[x],[y],[z])!");
        cfg.get("group", " &e([group])");
        cfg.get("rng", " &e(Rng: [rng])");
        cfg.get("respawn", "&7Click to set this spawn point as possible respawn location");
    }

    @Override
    @CAnnotation(priority = 240, info = "&eSets spawn command teleport point", args = "(playerName) (true/false) (-g:[groupName]) (-rng:[range]) (-w:world,world_nether) (loc:[world;x;y;z;yaw;pitch])", explanation = "More info on command usage at http://www.plugin-docs.example/cmi/commands/spawn/", regVar = { 0, 1, 2, 3, 4 }, consoleVar = { 1, 2, 3, 4 }, alias = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // Every holder starts empty so the flags can appear in any order; respawn defaults to
        // false.
        String name = null;
        boolean respawn = false;
        String group = null;
        Integer range = null;
        List<World> worlds = new ArrayList<World>();

        Location loc = null;
        String locArg = null;

        for (String one : args) {

            // Both the short and long forms ("t"/"true", "f"/"false") are accepted.
            if (one.equalsIgnoreCase("t") || one.equalsIgnoreCase("true")) {
                respawn = true;
            } else if (one.equalsIgnoreCase("false") || one.equalsIgnoreCase("f")) {
                respawn = false;
            } else if (one.startsWith("-g:")) {
                group = one.substring("-g:".length(), one.length());
            } else {
                // Unparsable flags fall through and are taken as the player name
                if (one.startsWith("-rng:")) {
                    try {
                        range = Integer.parseInt(one.substring("-rng:".length(), one.length()));
                        continue;
                    } catch (Exception e) {
                    }
                }
                if (one.startsWith("loc:")) {
                    try {
                        // locArg keeps the raw token so the clickable message below can repeat it
                        // exactly.
                        loc = plugin.getPlayerManager().convertStringToLocation(one.substring("loc:".length(), one.length()));
                        locArg = one;
                        continue;
                    } catch (Exception e) {
                    }
                }
                if (one.startsWith("-w:")) {
                    List<String> wrlds = new ArrayList<String>();

                    one = one.substring("-w:".length());
                    // "-w:world,world_nether" yields two names; any name that doesn't resolve to a
                    // loaded world is dropped.
                    if (one.contains(",")) {
                        wrlds.addAll(Arrays.asList(one.split(",")));
                    } else {
                        wrlds.add(one);
                    }

                    try {
                        for (String string : wrlds) {
                            World world = plugin.getUtilManager().getWorld(string);
                            if (world != null) {
                                worlds.add(world);
                            }
                        }
                        continue;
                    } catch (Exception e) {
                    }
                }
                // Any token not consumed above replaces the name, so with several such tokens the
                // last one wins.
                name = one;
            }
        }

        Player target = plugin.getTarget(sender, name, this, false);

        // Returns null when no player was found and no "loc:" argument was given.
        if (target == null && loc == null)
            return null;

        // The player's own position is used only when no explicit location was given.
        if (loc == null && target != null)
            loc = target.getLocation();

        if (loc == null)
            return false;

        // addNew gets the point with all collected options, and save follows right away so the
        // change lasts.
        SpawnUtil.addNew(group, new CMILocation(loc), respawn, range, worlds);
        SpawnUtil.save();

        // The clickable line repeats every option given, for example "/<label> setspawn Steve
        // -w:world -g:vip -rng:10 true", so a click registers the same point as a respawn
        // location.
        if (!respawn) {
            String wrld = "";
            for (World world : worlds) {
                // Names are comma-joined with no trailing comma, the same format "-w:" parses.
                if (!wrld.isEmpty())
                    wrld += ",";
                wrld += world.getName();
            }

            RawMessage rm = new RawMessage();
            rm.add(plugin.getIM(this, "respawn"), plugin.getMsg(LC.info_Click), plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + (name != null ? " " + name : "") + (wrld.isEmpty() ? "" : " -w:" + wrld)
                + (group == null ? "" : " -g:" + group) + (range == null ? "" : " -rng:" + range) + (locArg == null ? "" : " " + locArg) + " " + "true");
            rm.show(sender);
        }

        // The base feedback is filled from the location, and the group and range parts are added
        // only when those options were set.
        String response = plugin.getIM(this, "feedback", loc);
        if (group != null)
            response += plugin.getIM(this, "group", "[group]", group);
        if (range != null)
            response += plugin.getIM(this, "rng", "[rng]", range);
        plugin.sendMessage(sender, response);
        return true;
    }
}
