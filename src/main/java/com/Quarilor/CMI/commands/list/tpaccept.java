/*
 * Accepts a pending teleport request for the sending player, either the request from a named
 * player or, with no argument, whatever TpManager.getTeleportInfo returns for a null offerer. The
 * request's action decides which player moves. For tpa the offerer comes to the accepter after a
 * warm-up, for tpahere the accepter goes to the offerer after a warm-up, and for tpaall the
 * accepter is teleported at once. A location stored in the request replaces the live one and is
 * raised one block when the destination player is sitting.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.Modules.tp.TpInfo;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpaccept implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {

        c.get("noRequest", "&eThere is no teleport requests");
        c.get("NotOnline", "&ePlayer is no longer online");
        c.get("accepted", "&6[playerDisplayName] &eaccepted request");
        c.get("youAccepted", "&eTeleportation accepted");

    }

    @Override
    @CAnnotation(priority = 40, info = "&eAccept teleport request", args = "(playerName)", tab = "playername", explanation = {}, regVar = { 0, 1 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        Player who = (Player) sender;

        Player where = null;

        if (args.length > 0)
            where = plugin.getPlayer(args[0]);

        // who is the accepter; where, possibly null, narrows the lookup to one offerer.
        TpInfo tp = plugin.getTpManager().getTeleportInfo(who, where);
        if (tp == null) {
            plugin.info(this, sender, "noRequest");
            return null;
        }

        // A request whose offerer has gone offline is refused without teleporting anyone.
        if (!tp.getWhoOffers().isOnline()) {
            plugin.info(this, sender, "NotOnline");
            return null;
        }

        Snd snd;
        switch (tp.getAction()) {
        // tpa: the offerer moves, so the blacklist check and warm-up apply to the offerer, and the
        // destination is the accepter's location unless the request stored one.
        case tpa:

            Player player = tp.getWhoOffers();

            if (plugin.getUtilManager().haveBlackListedItems(player, tp.getAction())) {
                return null;
            }

            Location loc = who.getLocation();
            if (tp.getLoc() != null)
                loc = tp.getLoc();

            if (plugin.getAnimationManager().isSitting(who)) {
                loc = loc.clone().add(0, 1, 0);
            }

            snd = new Snd().setSender(sender).setTarget(who);
            plugin.info(this, who, "youAccepted");
            plugin.info(this, tp.getWhoOffers(), "accepted", snd);

            // The warm-up manager performs the move later. Returning here keeps the shared
            // confirmation at the end from being sent a second time.
            plugin.getWarmUpManager().startTeleportUsage(tp.getAction(), tp.getWhoOffers(), loc);
            return true;

        // tpaall: the accepter is teleported to the offerer immediately, with no warm-up or
        // blacklist check, and then falls through to the shared confirmation.
        case tpaall:

            loc = tp.getWhoOffers().getLocation();
            if (tp.getLoc() != null)
                loc = tp.getLoc();

            if (plugin.getAnimationManager().isSitting(tp.getWhoOffers())) {
                loc = loc.clone().add(0, 1, 0);
            }

            if (!plugin.getTeleportations().teleport(sender, who, loc, true,
                    Teleportations.TeleportType.TpaAll)) {
                return null;
            }
            break;

        // tpahere: the accepter moves, so the blacklist check and warm-up apply to the accepter.
        case tpahere:

            if (plugin.getUtilManager().haveBlackListedItems(who, tp.getAction())) {
                return null;
            }

            loc = tp.getWhoOffers().getLocation();

            if (tp.getLoc() != null)
                loc = tp.getLoc();

            if (plugin.getAnimationManager().isSitting(tp.getWhoOffers())) {
                loc = loc.clone().add(0, 1, 0);
            }

            snd = new Snd().setSender(sender).setTarget(who);
            plugin.info(this, who, "youAccepted");
            plugin.info(this, tp.getWhoOffers(), "accepted", snd);

            plugin.getWarmUpManager().startTeleportUsage(tp.getAction(), who, loc);
            return true;

        // Any other action teleports nobody but still gets the confirmation messages below.
        default:
            break;
        }

        // Reached only after a successful tpaall teleport or an unhandled action.
        snd = new Snd().setSender(sender).setTarget(who);
        plugin.info(this, who, "youAccepted");
        plugin.info(this, tp.getWhoOffers(), "accepted", snd);

        return true;
    }
}
