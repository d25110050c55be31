/*
 * Seats the player on a chair block they are looking at, or on the spot where they stand, or
 * stands them up when they are already sitting. Chair seating needs a valid chair block within the
 * animation manager's chair range and the stairs permission. Before seating, synthetic teleport
 * and move events are fired, and the command aborts if either is cancelled. The "onSit" reply is
 * sent only on the two seating paths.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class sit implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("onSit", "!actionbar!&eYou are sitting now");
        config.get("onStandUp", "!actionbar!&eYou are no longer sitting");
        config.get("accupied", "!actionbar!&cSomeone is sitting here already!");
    }

    @Override
    @CAnnotation(priority = 125, info = "&eSit in your position", regVar = 0, alias = true, modules = "sitanimation", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // Below 1.8_R1 the command does nothing and returns false.
        if (VersionChecker.Version.isCurrentLower(VersionChecker.Version.v1_8_R1)) {
            return false;
        }

        Player player = (Player) sender;

        Block b = plugin.getUtilManager().getTargetBlock(player, plugin.getAnimationManager().getChairRange());

        if (plugin.getAnimationManager().isValidChairBlock(b) && PermissionsManager.CMIPerm.command_sit_stairs.hasPermission(sender)) {

            // These events go through the plugin manager like real movement, so any listener that
            // cancels them blocks the seating.
            PlayerTeleportEvent event = new PlayerTeleportEvent(player, player.getLocation(), b.getLocation());
            Bukkit.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled())
                return false;

            PlayerMoveEvent ev = new PlayerMoveEvent(player, player.getLocation(), b.getLocation());
            Bukkit.getServer().getPluginManager().callEvent(ev);
            if (ev.isCancelled())
                return false;

            // A chair whose block Y is above the player's feet is refused; for example, a player
            // at Y 64 cannot sit on a stair at Y 65.
            if (player.getLocation().getBlockY() < b.getLocation().getBlockY())
                return null;

            if (plugin.getAnimationManager().isSomeOneSittingHere(b)) {
                plugin.info(this, sender, "accupied");
                return null;
            }

            plugin.getAnimationManager().sit(player, b);
        } else {
            // If the player is not aiming at a usable chair and is already sitting, they are stood
            // up, and the method returns before the onSit message.
            if (plugin.getAnimationManager().isSitting(player)) {
                plugin.getAnimationManager().removePlayerFromChair(player);
                return true;
            }

            // Sitting on the spot needs the player to be on the ground.
            if (!player.isOnGround()) {
                plugin.sendMessage(sender, LC.info_notOnGround);
                return null;
            }

            plugin.getAnimationManager().sit(player);
        }

        // The sync scheduler runs this on the main thread one tick later.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            plugin.info(sit.this, sender, "onSit");
        }, 1);

        return true;

    }
}
