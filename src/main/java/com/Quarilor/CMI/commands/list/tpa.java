/*
 * Creates or cancels a tpa request in which the requester `who` asks the receiver `where` for
 * permission to teleport to them. The arguments are first parsed for a cancel marker and the -c
 * flag, and both players are resolved, with a swap when the sender named himself as receiver. A
 * cancel removes the pending request and stops. Otherwise the request must pass the blacklist,
 * duplicate, block-timer, ignore, silence and tptoggle checks before TpManager.addTpRequest stores
 * it. The sender then gets feedback laid out by senderFeedbackMessageFormat with a cancel button,
 * and the receiver gets a clickable request whose buttons call tpaccept and tpdeny.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Sounds.CMISoundPreset;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpa implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {

        c.get("requestSent", "&eRequest sent to &6[playerDisplayName]");
        c.get("gotRequest", "&6[senderDisplayName] &erequests teleportation to you!");
        c.get("time", "&eYou have &6[time]&eto accept this request");
        c.get("canceled", "&eTeleportation request has been cancelled");
        c.addComment("senderFeedbackMessageFormat", "This line cant contain anything else then default variables ([message][cancelButton]), you can switch them around to your liking tho");
        c.get("senderFeedbackMessageFormat", "[message][cancelButton]");
        c.get("alreadyRequesting", "&eYou are already requesting that &6[playerDisplayName] &eaccepts your teleportation request");
        c.get("banned", "&eYou can't send a teleportation request to &6[playerDisplayName] &efor the next &6[time]");
    }

    @Override
    @CAnnotation(priority = 40, info = "&eAsk the player if you can teleport to them", args = "[playerName] (playerName) (-c)", tab = { "playername",
        "playername", "-c" }, explanation = {}, regVar = { 1, 2 }, consoleVar = { 2, 3 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // The "-cancel-" marker may sit at any position; it is the token the sender's cancel
        // button appends to its command.
        boolean cancel = false;
        for (String one : args) {
            if (one.equalsIgnoreCase("-cancel-")) {
                cancel = true;
            }
        }

        Player who = null;

        // A second argument that is not a flag names the requester. Otherwise the sender is the
        // requester, so console without a second name leaves who null and gets NoPlayer.
        if (args.length > 1 && !args[1].equalsIgnoreCase("-c") && !args[1].equalsIgnoreCase("-cancel-")) {
            who = plugin.getTarget(sender, args[1], this);
            if (who == null) {
                return null;
            }
        } else {
            if (sender instanceof Player)
                who = ((Player) sender);
        }

        if (who == null) {
            plugin.sendMessage(sender, LC.info_NoPlayer);
            return null;
        }

        // args[0] is the receiver. An offline receiver skips the canSee check below, while a
        // hidden online one is reported as not found.
        Player where = plugin.getPlayer(args[0]);
        boolean loca = plugin.getConfigManager().isTeleportCurrentLoc();
        // -c, in the second or, after the requester's name, the third position, flips the
        // configured current-location choice only with permission; without it the flag is
        // silently ignored.
        if (((args.length > 1 && args[1].equalsIgnoreCase("-c")) || (args.length > 2 && args[2].equalsIgnoreCase("-c")))
            && PermissionsManager.CMIPerm.teleport_currentlocation.hasPermission(sender))
            loca = !loca;

        if (where == null || (where.isOnline() && !who.canSee(where))) {
            plugin.sendMessage(sender, LC.info_NoPlayer);
            return null;
        }

        Snd snd = new Snd().setSender(who).setTarget(where);

        // The sender named himself as receiver, so the roles swap. For example, Bob running "/tpa
        // Bob Alice" becomes Bob requesting Alice, while Bob running "/tpa Bob" stays Bob-to-Bob
        // after the swap and is refused.
        if (sender.getName().equals(where.getName())) {
            Player temp = where;
            where = who;
            who = temp;
            snd = new Snd().setSender(who).setTarget(where);
            if (sender.getName().equals(where.getName())) {
                plugin.info("tp", sender, "notAllowed", snd);
                return null;
            }
        }

        // Cancelling happens before any other check and returns true even when nothing was
        // removed; the cancelled message is shown only when a request really existed.
        if (cancel) {
            if (plugin.getTpManager().removeTpRequest(who, where))
                plugin.info("tpa", sender, "canceled");
            return true;
        }

        if (plugin.getUtilManager().haveBlackListedItems(who, TpManager.TpAction.tpa)) {
            return null;
        }

        // An identical pending request is reported before the block timer is consulted, so a
        // duplicate never shows the ban time.
        if (plugin.getTpManager().isAlreadyInRequest(who, where, TpManager.TpAction.tpa)) {
            plugin.info(this, sender, "alreadyRequesting", snd);
            return null;
        }

        if (plugin.getTpManager().isBlockedRequest(who, where, TpManager.TpAction.tpa)) {
            long time = plugin.getTpManager().getBlockTime(who, where, TpManager.TpAction.tpa);
            plugin.info(this, sender, "banned", snd, "[time]", plugin.getTimeManager().to24hourShort(time));
            return null;
        }

        // This catches the case where both names are the same but neither is the sender's, such as
        // console running "tpa A A".
        if (who.getName().equals(where.getName())) {
            plugin.info("tp", sender, "notAllowed", snd);
            return null;
        }
        // The receiver's own settings are checked here, while each bypass permission is taken from
        // the sender.
        CMIUser user = plugin.getPlayerManager().getUser(where);
        if (user.isIgnoring(who.getUniqueId()) && !PermissionsManager.CMIPerm.command_ignore_bypass.hasPermission(sender)) {
            plugin.info("ignore", sender, "ignoringYou", snd);
            return null;
        }
        
        if (user.isSilenceMode() && !PermissionsManager.CMIPerm.command_silence_bypass.hasPermission(sender)) {
            plugin.info("silence", sender, "inMode");
            return null;
        }
        if (user.isTeleportToggled() && !PermissionsManager.CMIPerm.command_tptoggle_bypass.hasPermission(sender)) {
            plugin.info("tp", sender, "notAllowed");
            return null;
        }

        // The stored request carries the current-location choice computed from the config and the
        // -c flag; a refused add ends the command with no message here.
        if (!plugin.getTpManager().addTpRequest(who, where, TpManager.TpAction.tpa, loca))
            return null;

        RawMessage msg = new RawMessage();
        String msge = plugin.getIM(this, "requestSent", snd);
        // A plain message is laid out by the format string. Each of the two passes consumes one
        // leading [message] or [cancelButton] token, so "[cancelButton][message]" puts the button
        // first, and text that is neither token stops further matching without being shown.
        if (!plugin.isMultyTypeMsg(msge)) {
            String formatString = plugin.getIM(this, "senderFeedbackMessageFormat");
            for (int i = 0; i < 2; i++) {
                if (formatString.startsWith("[message]")) {
                    msg.add(msge);
                    formatString = formatString.substring("[message]".length());
                } else if (formatString.startsWith("[cancelButton]")) {
                    // The cancel button reruns this command with the receiver's name and the
                    // "-cancel-" marker, which leads to the cancel branch above.
                    msg.add(plugin.getMsg(LC.modify_cancelSymbol), plugin.getMsg(LC.modify_cancelSymbolHover),
                            "cmi tpa " + where.getName() + " -cancel-");
                    formatString = formatString.substring("[cancelButton]".length());
                }
            }
            msg.show(sender);
        } else {
            plugin.sendMessage(sender, msge);
        }

        msg = new RawMessage();
        // The whole request text is clickable and runs tpaccept for the requester. The hover shows
        // the expiry, where TeleportTpaTime is in seconds and is multiplied by 1000 for
        // to24hourShort, so 60 becomes 60000.
        msg.add(plugin.getIM(this, "gotRequest", snd),
                plugin.getIM(this, "time", "[time]", plugin.getTimeManager().to24hourShort(plugin.getConfigManager().TeleportTpaTime * 1000)),
                "cmi tpaccept " + who.getName());

        CMISoundPreset.TpaRequest.play(where);

        // Separate accept and deny buttons are added only when TeleportDenyConfirm is set;
        // otherwise clicking the text is the only way to accept.
        if (Config.TeleportDenyConfirm) {
            msg.add(plugin.getMsg(LC.modify_acceptSymbol), plugin.getMsg(LC.modify_acceptSymbolHover),
                    "cmi tpaccept " + who.getName());
            msg.add(plugin.getMsg(LC.modify_denySymbol), plugin.getMsg(LC.modify_denySymbolHover), "cmi tpdeny " + who.getName());
        }
        msg.show(where);
        return true;
    }

}
