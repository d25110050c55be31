/*
 * Teleports a player to another world, chosen by an environment keyword, a 1-based index into the
 * server's world list, or a world name. Arguments are parsed in one pass and the target user is
 * resolved. The destination is then chosen by which of environment, index and explicit world were
 * given, and a per-world permission gates the teleport. X/Z and Y are scaled when moving between
 * the nether and the other environments.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class world implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("here", "&eAlready here");
    }

    @Override
    @CAnnotation(info = "&eTeleports to different world", args = "(normal/nether/end/1/2/3...) (playerName) (-s)", tab = "normal%%nether%%end%%worlds", explanation = {
                    "Requires cmi.command.world.[worldName] in addition to base permission node" }, regVar = { 0, 1,
                            2, 3 }, consoleVar = { 1, 2, 3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        String playerName = null;
        World world = null;
        World.Environment env = null;
        Integer count = null;
        boolean silent = false;
        // Numbers become zero-based indices. Other text is tried as a world name; anything that is
        // not a world, or any world name after the first, becomes the player name.
        for (String one : args) {
            switch (one.toLowerCase()) {
            case "normal":
                env = World.Environment.NORMAL;
                break;
            case "nether":
                env = World.Environment.NETHER;
                break;
            case "end":
                env = World.Environment.THE_END;
                break;
            case "-s":
                if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
                    silent = true;
                break;
            default:
                try {
                    count = Integer.parseInt(one);
                    count = count - 1;
                } catch (Exception e) {
                    World foundWorld = plugin.getUtilManager().getWorld(one);
                    if (foundWorld == null) {
                        playerName = one;
                    } else if (world != null) {
                        playerName = one;
                    } else {
                        world = foundWorld;
                        env = world.getEnvironment();
                    }
                }
            }
        }

        CMIUser user = plugin.getUser(sender, playerName, this);
        if (user == null)
            return null;

        // With neither environment nor index, the next world after the user's current one in
        // server order is chosen, wrapping to the first. For example, with three worlds and the
        // user in the third, i reaches 3 and wraps to 0.
        if (env == null && count == null) {
            World c = user.getLocation().getWorld();
            int i = 0;
            for (World one : Bukkit.getWorlds()) {
                if (one.equals(c))
                    break;
                ++i;
            }
            i++;
            if (i > Bukkit.getWorlds().size() - 1)
                i = 0;

            world = Bukkit.getWorlds().get(i);

        } else if (env == null && count != null) {
            // An index at or below 0 clamps to the first world, and one past the end returns
            // false. For example, /world 2 selects index 1.
            if (count < 0)
                count = 0;
            if (count > Bukkit.getWorlds().size() - 1)
                return false;
            world = Bukkit.getWorlds().get(count);
        } else if (env != null && count == null && world == null) {
            World c = user.getLocation().getWorld();
            for (World one : Bukkit.getWorlds()) {
                if (one.getEnvironment().equals(env)) {
                    if (world == null || world != c)
                        world = one;
                }
            }
        }

        if (world == null)
            return false;

        // Already in the target world: the here message is sent unless silent, and the command
        // returns null.
        if (world.equals(user.getWorld())) {
            if (!silent) {
                plugin.info(this, sender, "here");
            }
            return null;
        }

        // Either the per-world node for the lowercased world name or its * variant is enough.
        if (!PermissionsManager.CMIPerm.command_world_$1.hasPermission(sender, true, world.getName().toLowerCase())
                && !PermissionsManager.CMIPerm.command_world_$1.hasPermission(sender, true, "*"))
            return null;

        // Coordinates scale 8:1 horizontally and 2:1 vertically between the nether and normal or
        // end worlds. For example, leaving the nether from block 100, 40, -16 gives 800.5, 80,
        // -127.5; other pairs keep a factor of 1.
        double multiplyX = 1D;
        double multiplyY = 1;
        if (user.getWorld().getEnvironment().equals(World.Environment.NETHER)
                && (world.getEnvironment().equals(World.Environment.NORMAL) || world.getEnvironment().equals(World.Environment.THE_END))) {
            multiplyY = 2D;
            multiplyX = 8D;
        } else if ((user.getWorld().getEnvironment().equals(World.Environment.NORMAL) || user.getWorld().getEnvironment().equals(World.Environment.THE_END))
                && world.getEnvironment().equals(World.Environment.NETHER)) {
            multiplyY = 0.5;
            multiplyX = 0.125D;
        }

        Location nloc = user.getLocation().clone();
        // A Y at or below 0 is raised to 3 before scaling.
        nloc.setY(nloc.getY() <= 0 ? 3 : nloc.getY());

        // Block coordinates are used, and X and Z are offset by 0.5 to land in the middle of a
        // block.
        Location base = new Location(world, nloc.getBlockX() * multiplyX + 0.5D, nloc.getBlockY() * multiplyY, nloc.getBlockZ() * multiplyX + 0.5D);
        plugin.getTeleportations().teleport(sender, user.getPlayer(), base, !silent, false, false, Teleportations.TeleportType.World);

        // The confirmation goes to the teleported user rather than the sender.
        if (!silent)
            plugin.sendMessage(user, LC.info_teleported);
        return true;
    }
}
