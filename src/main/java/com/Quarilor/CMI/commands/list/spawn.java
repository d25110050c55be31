/*
 * Teleports the sender or a named player to the spawn point that SpawnUtil resolves for that
 * player. The checks run in order: target lookup, spawn point set, blacklisted items, then the
 * teleport itself. A failure at any step stops the command, and feedback is sent only after a
 * teleport that returns true.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.SpawnUtil;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class spawn implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("notset", "&4Spawn point is not set!");
        config.get("feedback", "&6Teleported to spawn!");
    }

    @Override
    @CAnnotation(priority = 240, info = "&eTeleports back to spawn location", args = "(playerName)", tab = "playername", explanation = {}, regVar = { 0, 1 },
        consoleVar = { 1 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        String playerName = null;
        // The last argument wins, so "a b" targets b.
        for (String oneArg : args) {
            playerName = oneArg;
        }

        Player target = plugin.getTarget(sender, playerName, this);
        if (target == null) {
            return null;
        }

        // The spawn point is resolved for the target, not the sender.
        Location loc = SpawnUtil.getSpawnPoint(target);

        if (loc == null) {
            plugin.info(this, sender, "notset");
            return null;
        }

        if (plugin.getUtilManager().haveBlackListedItems(target, TpManager.TpAction.spawn)) {
            return null;
        }

        if (!plugin.getTeleportations().teleport(sender, target, loc, true, Teleportations.TeleportType.Spawn)) {
            return null;
        }

        // The feedback goes to the sender, even when another player was teleported.
        plugin.info(this, sender, "feedback");

        return true;

    }
}
