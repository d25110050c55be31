/*
 * Implements a command that mounts the sending player on the entity they are looking at. perform
 * finds the target through the util manager and checks a permission for that entity type. It then
 * fires a teleport event and a move event so that any listener can cancel the ride, and refuses an
 * entity that already carries a passenger. Finally it attaches the player and records the pair
 * with the animation manager. The rider is told what they are riding, and a ridden player is also
 * messaged, using the defaults registered in getExtra.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class ride implements Cmd {

    /**
     * Returns null after sending a message when there is no target, no permission or the mount is
     * occupied; returns false without a message when either event is cancelled; and returns true
     * once mounted.
     */
    @Override
    @CAnnotation(priority = 47, info = "&eRide target entity", args = "", tab = "", explanation = " cmi.command.ride.[entityType] - to have access in riding entity", regVar = 0, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // The cast requires the sender to be a player.
        Player p = (Player) sender;
        Entity ent = plugin.getUtilManager().getTargetEntity(p);
        if (ent == null) {
            plugin.sendMessage(sender, LC.info_lookAtEntity);
            return null;
        }

        // The permission node is completed with the entity type name, so a PIG target checks the
        // node for PIG, and the denial message shows the name lower-cased as pig.
        if (!PermissionsManager.CMIPerm.command_ride_$1.hasPermission(sender, ent.getType().name())) {
            plugin.info(this, sender, "cantRide", "[entityName]", ent.getType().name().toLowerCase());
            return null;
        }

        // Both events use the target entity's location as the destination; cancelling either one
        // returns before the passenger check, so no mount happens.
        PlayerTeleportEvent event1 = new PlayerTeleportEvent(p, p.getLocation(), ent.getLocation());
        Bukkit.getServer().getPluginManager().callEvent(event1);
        if (event1.isCancelled())
            return false;

        PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), ent.getLocation());
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        if (ent.getPassenger() != null) {
            plugin.info(this, sender, "someOneElse", "[entityName]", ent.getType().name().toLowerCase());
            return null;
        }

        // Servers older than 1.11 only offer the single-passenger setPassenger; newer ones use
        // addPassenger.
        if (VersionChecker.Version.isCurrentLower(VersionChecker.Version.v1_11_R1))
            ent.setPassenger(p);
        else
            ent.addPassenger(p);

        // Records the rider and mount UUIDs with the animation manager only after the mount has
        // succeeded.
        plugin.getAnimationManager().addRiding(p.getUniqueId(), ent.getUniqueId());

        // For example, an unnamed entity whose name is "cave_spider" becomes "Cave spider"; a
        // player's name is not capitalised, but its underscores still become spaces.
        String name = ent.getCustomName();

        if (name == null)
            name = ent.getName();

        if (!(ent instanceof Player))
            name = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());

        name = name.replace("_", " ");

        plugin.info(this, sender, "riding", "[entityName]", name);

        // A ridden player gets the ridingYou message through a Snd whose source is that player and
        // whose sender and target are the rider.
        if (ent instanceof Player) {
            Snd source = new Snd();
            source.setTarget(sender);
            source.setSender(sender);
            source.setSource((Player) ent);
            plugin.info(this, (Player) ent, "ridingYou", source);
        }
        return true;
    }

    @Override
    public void getExtra(ConfigReader config) {
        config.get("riding", "&eYou are riding &6[entityName]");
        config.get("cantRide", "&cYou cant ride (&6[entityName]&c) entity");
        config.get("someOneElse", "&cSome one is already riding this entity");
        config.get("ridingYou", "&6[playerDisplayName] &eis riding you, do &6/shakeitoff &eto get them off");
    }

}
