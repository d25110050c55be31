/*
 * Moves one player to another player's location. The first argument normally names the destination
 * player and the second the player being moved, while the switch-places setting reverses that
 * order. The players are resolved and then checked: both may not be the sender, the destination's
 * teleport toggle must be respected, and the moved player may not carry blacklisted items. An
 * online player is teleported through Teleportations; an offline one has the location handed to
 * the NMS layer. The moved player is then told where they went.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tp implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {

        c.get("feedback", "&eYou have been teleported to &3[sourceDisplayName] &elocation (&3[offon]&e).");
        c.get("bad.msg", "&cTeleport location is unsafe. [reason]");
        c.get("bad.extraMsg", "&eUse &6/tpbypass &eto bypass this. You have [time]");
        c.get("bad.lava", "&cLava");
        c.get("bad.void", "&cVoid");
        c.get("bad.suffocation", "&cSuffocation");
        c.get("bad.unknown", "&cUnknown");
        c.get("bad.plugin", "&c3rd party plugin");
        c.get("notAllowed", "&cCan't teleport to this player");
        c.get("prevented", "&cTeleportation has been prevented by another plugin");

    }

    @Override
    @CAnnotation(priority = 40, info = "&eTeleports to player's location", args = "[playerName] (playerName)", tab = { "playername",
            "playername" }, explanation = {}, regVar = { 1, 2 }, consoleVar = 2, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // one names the destination player and two the player being moved; either stays null when
        // fewer arguments are given and is passed to getTarget as is.
        String one = null;
        String two = null;

        if (!plugin.getConfigManager().isTeleportSwitchPlaces()) {
            // The first argument fills one and each later argument overwrites two, so "/tp A B"
            // moves B to A and "/tp A" leaves two null.
            for (String arg : args) {
                if (one == null) {
                    one = arg;
                } else {
                    two = arg;
                }
            }
        } else {
            // Reversed order: the first argument fills two and later ones fill one, so "/tp A B"
            // gives two=A, one=B and moves A to B.
            for (String arg : args) {
                if (two == null) {
                    two = arg;
                } else {
                    one = arg;
                }
            }
            // With a single argument only two was set, so it is moved back into one; "/tp A"
            // therefore still means "destination A" in both modes.
            if (one == null) {
                one = two;
                two = null;
            }
        }

        Player first = plugin.getTarget(sender, one, this, false);

        Player target = plugin.getTarget(sender, two, this);
        if (first == null || target == null)
            return null;

        // Both ends resolve to the sender himself
        if (first.getName().equalsIgnoreCase(sender.getName()) && target.getName().equalsIgnoreCase(sender.getName())) {
            plugin.info(this, sender, "notAllowed");
            return null;
        }

        CMIUser user = plugin.getPlayerManager().getUser(first);
        // A destination player who has teleports toggled off refuses unless the sender holds the
        // tptoggle bypass; a null user skips this check.
        if (user != null && user.isTeleportToggled() && !PermissionsManager.CMIPerm.command_tptoggle_bypass.hasPermission(sender)) {
            plugin.info(this, sender, "notAllowed");
            return null;
        }

        // The blacklisted-item check applies to the player being moved, not to the destination.
        if (plugin.getUtilManager().haveBlackListedItems(target, TpManager.TpAction.tp)) {
            return null;
        }

        Location loc = first.getLocation();
        // A sitting destination player is raised one block on a cloned Location, so the Location
        // returned by getLocation is not shifted.
        if (plugin.getAnimationManager().isSitting(first)) {
            loc = loc.clone().add(0, 1, 0);
        }

        // For an online player the command stops if Teleportations refuses the teleport; an
        // offline player gets the location through setMiscLocation with no further checks.
        if (target.isOnline()) {
            if (!plugin.getTeleportations().teleport(sender, target, loc, true, Teleportations.TeleportType.Tp)) {
                return null;
            }
        } else {
            plugin.getNMS().setMiscLocation(target, loc);
        }

        // first is both target and source, so the feedback placeholders name the destination
        // player; the message goes to the moved player.
        Snd snd = new Snd().setSender(sender).setTarget(first).setSource(first);
        plugin.info(this, target, "feedback", snd, loc);
        return true;
    }

}
