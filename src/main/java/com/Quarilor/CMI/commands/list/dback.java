/*
 * Teleports a player, the sender or a named one, back to the death location stored on their
 * CMIUser. The command stops with a message when no location is saved or when its world is on the
 * back blacklist. It reports the coordinates only when the teleport succeeds and -s was not given.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class dback implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("noinfo", "&4There is no saved location to return to!");
        c.get("feedback", "&6Returned to last saved location ([world],[x],[y],[z])!");
    }

    @Override
    @CAnnotation(info = "&eReturns to death location", args = "(playerName) (-s)", tab = { "playername", "-s%%" }, regVar = { 0, 1, 2 }, consoleVar = { 1, 2 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        String targ = null;
        boolean silence = false;

        // A -s anywhere turns on silent mode, and any other word is taken as the target, with the
        // last one winning.
        for (String one : args) {
            if (one.equalsIgnoreCase("-s")) {
                silence = true;
            } else {
                targ = one;
            }
        }

        CMIUser user = plugin.getUser(sender, targ, this);
        if (user == null)
            return null;

        Location loc = user.getDeathLoc();
        if (loc == null) {
            plugin.info(this, sender, "noinfo");
            return null;
        }

        // World names are lowercased before the lookup, so the blacklist only matches entries
        // stored in lower case.
        if (plugin.getConfigManager().getBackBlackList().contains(loc.getWorld().getName().toLowerCase())) {
            plugin.sendMessage(sender, LC.info_CantTeleportWorld);
            return null;
        }

        Snd snd = new Snd().setSender(sender).setTarget(user);

        // A false result from teleport ends the command before any feedback is sent.
        if (!plugin.getTeleportations().teleport(sender, user.getPlayer(), loc, true, Teleportations.TeleportType.DBack))
            return null;
        if (!silence)
            plugin.info(this, sender, "feedback", snd, loc);
        return true;
    }
}
