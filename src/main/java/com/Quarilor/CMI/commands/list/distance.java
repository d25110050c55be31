/*
 * Reports the distance between two players, or from a player to the block they look at when both
 * targets are the same player. Names are matched against known users and resolved through
 * plugin.getTarget. The output gives the straight-line distance, the block difference on each axis
 * and a direction.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIDirection;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class distance implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("feedback", "&7Distance: &e[dist] &7x:&e[x] &7y:&e[y] &7z:&e[z] &7Direction:&e[dir]");
    }

    @Override
    @CAnnotation(priority = 40, info = "&eCheck distance between 2 points", args = "(playerName) (playerName)", tab = { "playername", "playername" }, explanation = {}, regVar = {
            0, 1, 2, 3 }, consoleVar = { 1, 2, 3 }, alias = true, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        String player1 = null;
        String player2 = null;

        boolean lookAt = true;

        // Each argument that names a known user fills the first empty slot, player1 then player2;
        // unknown words are skipped and names beyond two are ignored.
        for (String one : args) {
            if (player1 == null && plugin.getPlayerManager().getUser(one) != null) {
                player1 = plugin.getPlayerManager().getUser(one).getName();
                continue;
            } else if (player2 == null && plugin.getPlayerManager().getUser(one) != null) {
                player2 = plugin.getPlayerManager().getUser(one).getName();
                continue;
            }
        }

        Player h1 = plugin.getTarget(sender, player1, this);
        Player h2 = plugin.getTarget(sender, player2, this);


        Block b1 = null, b2 = null;
        if (h1 == null || h2 == null)
            return null;

        Location l = h1.getLocation();
        
        // Same player twice: measure to the block being looked at
        if (lookAt && h1.equals(h2)) {
            // The looked-at block within 200 blocks is used, shifted by 0.5 on each axis to its
            // centre; if no block is found the player's own location stays.
            Block block = plugin.getUtilManager().getTargetBlock(h1, 200);
            if (block != null)
                l = block.getLocation().clone().add(0.5, 0.5, 0.5);
        }

        Location l2 = h2.getLocation();
        // Differences are taken on block coordinates and made absolute, so positions (10,64,-3)
        // and (4,70,2) give x 6, y 6, z 5.
        int X = l.getBlockX() - l2.getBlockX();
        X = X < 0 ? -X : X;
        int Y = l.getBlockY() - l2.getBlockY();
        Y = Y < 0 ? -Y : Y;
        int Z = l.getBlockZ() - l2.getBlockZ();
        Z = Z < 0 ? -Z : Z;

        // The world check must come before Location.distance, which throws when the two locations
        // are in different worlds.
        if (!l.getWorld().equals(l2.getWorld())) {
            plugin.sendMessage(sender, LC.info_differentWorld);
            return null;
        }

        // The distance is truncated, not rounded, to two decimals: 12.3456 becomes 1234.56, is
        // cast to 1234, and is reported as 12.34.
        plugin.info(this, sender, "feedback", "[dist]", ((int) (l.distance(l2) * 100.00) / 100.00), "[x]", X,
            "[z]", Z, "[y]", Y, "[dir]", CMIDirection.getFromLocations(l, l2));
        return true;
    }
}
