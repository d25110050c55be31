/*
 * Temporarily bans an IP address, given directly or taken from a player's last known IP. perform
 * parses the target, duration, reason and silent flag, chooses the address and checks the self and
 * bypass rules. It then adds the address to the server's IP ban list with an expiry. For a raw
 * address it kicks matching online players and fires CMIIpBanEvent; for a player it marks the user
 * banned and fires CMIPlayerBanEvent. Last, it announces the ban. The ips map gets one entry,
 * tagged 0 for a raw address and 1 for a player's address.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.events.CMIIpBanEvent;
import com.Quarilor.CMI.events.CMIPlayerBanEvent;
import com.Quarilor.CMI.utils.TimeManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tempipban implements Cmd {
    @Override
    public void getExtra(ConfigReader config) {
        config.get("message", "&cThe Ban Hammer has spoken!");
        config.get("reason", "&6Reason: &e[reason]");
        config.get("defaultReason", "&eViolated server rules");
        config.get("messageToAll", "&6[playerDisplayName] &7got temp ip banned for &7[time]&7by &6[senderDisplayName]&7: &6[reason]");
        config.get("banedSilent", "&7[&8Silent&7]&6[playerDisplayName] &7got temp ip banned for &7[time]&7: &6[reason]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eTemp ban ip", args = "[ip/playerName] [time] (reason) (-s)", tab = "playername", explanation = "cmi.command.banip.bypass - to bypass ban", regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        String p = null;
        String banReason = "";
        int silent = 0;
        Long time = null;

        for (String one : args) {
            if (p == null) {
                p = one;
                continue;
            }
            if (one.equalsIgnoreCase("-s")) {
                silent = 1;
                continue;
            }
            // Only time range strings count as durations. The continue sits inside the try, so a
            // word that parses to null is still skipped rather than added to the reason. Only a
            // thrown exception lets the word fall through.
            if (time == null) {
                try {
                    Long unit = TimeManager.timeModifier.getTimeRangeFromString(one);
                    if (unit != null)
                        time = unit;
                    continue;
                } catch (Exception e) {
                }
            }
            if (!banReason.isEmpty())
                banReason += " ";
            banReason += one;
        }

        // Without a duration, perform returns false and nothing is banned.
        if (time == null) {
            return false;
        }

        HashMap<String, Integer> ips = new HashMap<String, Integer>();

        CMIUser user = null;

        String unknownPlayerBanIp = "";
        // An argument accepted by ipIsOk is treated as a raw address, and user stays null. Any
        // other argument is resolved as a player, and that player's last IP is banned.
        if (args.length >= 1 && plugin.getIpManager().ipIsOk(p)) {
            ips.put(p, 0);
            unknownPlayerBanIp = p;
        } else {
            String pl = null;
            if (args.length >= 1) {
                pl = p;
            }
            user = plugin.getUser(sender, pl, this, false);
            if (user == null) {
                // When no user is found, perform returns true and this method sends no further
                // message.
                return true;
            }
            ips.put(user.getLastIp(), 1);
        }

        if (ips.isEmpty()) {
            plugin.sendMessage(sender, LC.info_NoPlayer);
            return null;
        }

        // Prevents banning yourself
        if (user != null && user.getName().equals(sender.getName())) {
            plugin.info("ban", sender, "noSelfBan");
            return null;
        }

        // The bypass only applies when a player sender targets a named player, not a raw address.
        if (user != null && user.hasPermission(PermissionsManager.CMIPerm.command_banip_bypass) && sender instanceof Player) {
            plugin.info("ban", sender, "cantBan");
            return null;
        }

        if (banReason.isEmpty()) {
            // The default reason comes from this command's message section.
            banReason = plugin.getIM(this, "defaultReason");
        }

        for (Map.Entry<String, Integer> one : ips.entrySet()) {

            // A user with no recorded last IP gives a null key here. It is skipped, so no address
            // entry is added, but the user ban further down still applies.
            if (one.getKey() == null) {
                continue;
            }

            Bukkit.banIP(one.getKey());

            // The same reason text fills both the reason and the source fields of the ban entry.
            // The expiry is now plus seconds times 1000.
            Bukkit.getBanList(BanList.Type.IP).addBan(one.getKey(), banReason, new Date(System.currentTimeMillis() + (time * 1000)), banReason);
        }

        Snd send = new Snd().setSender(sender).setTarget(user);

        // A raw address has no user, so the address itself fills the target name in the messages.
        if (user == null)
            send.setTargetName(unknownPlayerBanIp);

        if (user == null) {

            for (Player onlinePl : Bukkit.getOnlinePlayers()) {

                // Kicking happens only for raw address bans, by comparing each online player's
                // host address. Players with the banip bypass permission stay online. Literal "\n"
                // sequences in the reason become real line breaks in the kick screen.
                if (onlinePl.getAddress().getAddress().getHostAddress().equalsIgnoreCase(unknownPlayerBanIp)) {
                    if (!PermissionsManager.CMIPerm.command_banip_bypass.hasPermission(onlinePl)) {
                        onlinePl.kickPlayer(banReason.replace("\\n", "\n"));
                    }
                }
            }

            CMIIpBanEvent event = new CMIIpBanEvent(sender, unknownPlayerBanIp, banReason, System.currentTimeMillis() + (time * 1000));
            Bukkit.getServer().getPluginManager().callEvent(event);
        } else {
            user.setBanned(banReason, sender, new Date(System.currentTimeMillis() + (time * 1000)));

            CMIPlayerBanEvent event = new CMIPlayerBanEvent(sender, user.getPlayer(), banReason, System.currentTimeMillis() + (time * 1000));
            Bukkit.getServer().getPluginManager().callEvent(event);
        }

        if (silent == 0) {
            for (Player onlinePl : Bukkit.getOnlinePlayers()) {
                if (onlinePl.getName().equalsIgnoreCase(sender.getName()))
                    continue;
                // [time] is formatted from the requested seconds, for example 600 gives
                // to24hourShort(600000). [ip] is empty when the target was a player.
                plugin.info(this, onlinePl, "messageToAll", send, "[reason]", banReason, "[ip]", unknownPlayerBanIp, "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
            }
            plugin.info(this, sender, "messageToAll", send, "[reason]", banReason, "[ip]", unknownPlayerBanIp, "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
        } else {
            plugin.info(this, sender, "banedSilent", send, "[reason]", banReason, "[ip]", unknownPlayerBanIp, "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
        }

        return true;
    }
}
