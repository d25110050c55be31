/*
 * Strikes lightning at a named player or, with no name, at the block the sending player looks at
 * within 200 blocks. Any argument other than "-s" becomes the target name, and the last one wins.
 * "-s" only silences the notice if the sender has the silent permission. The gotSmited notice goes
 * to the player returned by getTarget.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class smite implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("gotSmited", "&eYou got smited!");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eStrike ground or player with lightning", args = "(playerName) (-s)", tab = "playername", explanation = {},
        regVar = { 0, 1, 2 }, consoleVar = { 1, 2 }, customAlias = { "lightning", "thor" }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        boolean sil = false;

        String target = null;
        for (String one : args) {
            switch (one.toLowerCase()) {
                case "-s":
                    if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
                        sil = true;
                    break;
                default:
                    target = one;
                    break;
            }
        }

        // The console has no view to aim with, so it must name a target.
        if (!(sender instanceof Player) && target == null) {
            return false;
        }

        Player targetPlayer = plugin.getTarget(sender, target, this);
        if (targetPlayer == null) {
            return null;
        }

        Location loc = targetPlayer.getLocation();

        // Without a named target, strike the block the sender is looking at
        if (target == null) {
            // getTargetBlock needs a Player, which the console check above guarantees when target
            // is null. A null block leaves loc null, and the method then returns false.
            Block block = plugin.getUtilManager().getTargetBlock((Player) sender, 200);
            loc = block == null ? null : block.getLocation();
        }

        if (loc == null) {
            return false;
        }

        // The strike uses the location's own world, so a named target is hit in whatever world
        // they are in.
        loc.getWorld().strikeLightning(loc);

        Snd snd = new Snd().setSender(sender).setTarget(targetPlayer);

        if (!sil) {
            plugin.info(smite.this, targetPlayer, "gotSmited", snd);
        }

        return true;

    }
}
