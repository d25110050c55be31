/*
 * Temporarily bans a player for a number of seconds with an optional reason. perform splits the
 * arguments into target, duration, reason and silent flag, then checks the duration and the
 * target. It caps the duration by the sender's tempban max permission, records the ban on the user
 * and fires a CMIPlayerBanEvent. The ban is announced to everyone, or only to the sender when
 * silent. Self bans and protected targets reuse messages from the "ban" command's section.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.events.CMIPlayerBanEvent;
import com.Quarilor.CMI.utils.TimeManager;

import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tempban implements Cmd {
    @Override
    public void getExtra(ConfigReader config) {
        config.get("messageToAll", "&6[playerDisplayName] &egot tempbanned by &6[senderDisplayName] &efor: &6[time] &ereason: &6[reason]");
        config.get("banedSilent", "&7[&8Silent&7]&6[playerDisplayName] &egot tempbanned by &6[senderDisplayName] &efor: &6[time] &ereason: &6[reason]");
        config.get("time", "&eYou will be unbanned after &6[time]");
        config.get("badTime", "&cTime is defined incorrectly");
        config.get("badTimeRanges", "&cYou can't ban for longer than [time] &6([seconds])");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eTempBan player", args = "[playerName] [timeValue] (reason) (-s)", tab = "playername", explanation = { "Ban max range depends on cmi.command.tempban.max.[amount]",
        "cmi.command.tempban.max.unlimited - allows to ban for as much as you want", "In case player doesn't have any, 60 sec will be max value", "Example: ", "/cmi tempban quarilor 5m For swearing" }, regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        String p = null;
        String banReason = "";
        int silent = 0;
        // Stays null until an argument parses as a duration, and is always in seconds.
        Long time = null;

        // The first argument is the player, and "-s" anywhere makes the ban silent. The first
        // number or time string is the duration in seconds, and every other word joins the reason.
        // "quarilor 5m For swearing" gives the reason "For swearing".
        for (String one : args) {
            if (p == null) {
                p = one;
                continue;
            }
            if (one.equalsIgnoreCase("-s")) {
                silent = 1;
                continue;
            }
            if (time == null) {
                // A plain number is tried first as seconds, then a time range string such as "5m".
                // If both throw, the word falls through and joins the reason.
                try {
                    time = Long.parseLong(one);
                    continue;
                } catch (Exception e) {
                }

                try {
                    time = TimeManager.timeModifier.getTimeRangeFromString(one);
                    continue;
                } catch (Exception e) {
                }
            }
            if (!banReason.isEmpty())
                banReason += " ";
            banReason += one;
        }

        // With no duration the ban lasts 60 seconds. A zero or negative number is refused below
        // with badTime.
        if (time == null)
            time = 60L;

        if (time < 1) {
            plugin.info(this, sender, "badTime");
            return null;
        }

        CMIUser user = plugin.getPlayerManager().getUser(p);

        if (user == null || user.getName() == null) {
            plugin.sendMessage(sender, LC.info_NoPlayer);
            return null;
        }

        // The name is compared case sensitively against the sender's name.
        if (user.getName().equals(sender.getName())) {
            plugin.info("ban", sender, "noSelfBan");
            return null;
        }

        // The bypass only stops player senders, so the console can still ban a protected player.
        if (user.hasPermission(PermissionsManager.CMIPerm.command_tempban_bypass) && sender instanceof Player) {
            plugin.info("ban", sender, "cantBan");
            return null;
        }

        if (sender instanceof Player && !PermissionsManager.CMIPerm.command_tempban_max_unlimited.hasPermission(sender)) {
            Long maxLongban = 60L;
            Player pl = (Player) sender;
            PermissionInfo info = plugin.getPermissionsManager().getPermissionInfo(pl, PermissionsManager.CMIPerm.command_tempban_max_$1);
            // With no matched max value the cap stays 60 seconds. A minimum of -1 among the
            // matched values lifts the cap. Example: if the values resolve to 3600, a "2h" request
            // of 7200 seconds is refused.
            if (info.getMinValue() != null) {
                maxLongban = info.getMaxValue() != null ? info.getMaxValue().longValue() : maxLongban;
                if (info.getMinValue() == -1)
                    maxLongban = Long.MAX_VALUE;
            }

            // Operators skip the cap. A refused range still returns true after the badTimeRanges
            // message.
            if (maxLongban < time && !pl.isOp()) {
                plugin.info(this, sender, "badTimeRanges", "[seconds]", maxLongban, "[time]", plugin.getTimeManager().to24hourShort(maxLongban * 1000, true));
                return true;
            }
        }

        // The expiry is now plus seconds times 1000, so 300 seconds ends 300000 ms from now.
        user.setBanned(banReason, sender, new Date(System.currentTimeMillis() + time * 1000));

        // The reason is read back from the stored ban entry, so the event and the announcements
        // use the stored value rather than the typed text.
        banReason = user.getBanEntry().getReason();

        CMIPlayerBanEvent event = new CMIPlayerBanEvent(sender, user.getPlayer(), banReason, System.currentTimeMillis() + (time * 1000));
        Bukkit.getServer().getPluginManager().callEvent(event);

        Snd send = new Snd().setSender(sender).setTarget(user);

        if (silent == 0) {
            // Players sharing the sender's name are skipped because the sender gets its own copy
            // after the loop.
            for (Player onlinePl : Bukkit.getOnlinePlayers()) {
                if (onlinePl.getName().equalsIgnoreCase(sender.getName()))
                    continue;
                plugin.info(this, onlinePl, "messageToAll", send, "[reason]", banReason, "[time]", plugin.getTimeManager().to24hourShort(user.getBanEntry().getLeftTime() + 1000));
            }
            plugin.info(this, sender, "messageToAll", send, "[reason]", banReason, "[time]", plugin.getTimeManager().to24hourShort(user.getBanEntry().getLeftTime() + 1000));
        } else {
            // Silent bans are reported only to the sender.
            plugin.info(this, sender, "banedSilent", send, "[reason]", banReason, "[time]", plugin.getTimeManager().to24hourShort(user.getBanEntry().getLeftTime() + 1000));
        }

        return true;
    }
}
