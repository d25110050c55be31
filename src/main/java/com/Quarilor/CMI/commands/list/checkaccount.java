/*
 * Lists accounts that share IP addresses with a player or with a given address. A single argument
 * is treated as an IP when the IP manager accepts it. Otherwise it is a player name, and that
 * user's recorded IP map supplies the addresses. With the showip permission, each address is
 * printed as a numbered clickable line followed by the users seen on it and their counts. Without
 * it, addresses are hidden and every named user found is merged into one clickable list. Each
 * click reruns "cmi checkaccount" with that IP or name.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class checkaccount implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("place", "&e[place]. &6");
        config.get("ip", "&6[ip]&e: ");
        config.get("name", "&6[name]&e(&6[times]&e)");

        config.get("nonIpList", "&eAccounts: &6");
        config.get("nonIpName", "&6[name]");
        config.get("click", "&eClick to check &6[name] &eaccount");
        config.get("noData", "&cThere is no records for this user");
    }

    @Override
    @CAnnotation(
	    info = "&eSearch for a players other accounts",
	    args = "(playerName/ip)",
	    tab = "playername",
	    explanation = "Extra permission: cmi.command.checkaccount.showip",
	    regVar = { 0, 1 },
	    consoleVar = 1,
	    alias = true,
	    others = false
	    )
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // Only the keys of this map are read below, so the 0 stored for a typed IP is never shown.
        Map<String, Integer> ips = new HashMap<String, Integer>();
        if (args.length == 1 && plugin.getIpManager().ipIsOk(args[0]))
            ips.put(args[0], 0);
        else {
            String playerName = null;
            if (args.length == 1)
                playerName = args[0];
            CMIUser u = plugin.getUser(sender, playerName, this, false);
            // When no user is resolved, the command ends here and returns true.
            if (u == null)
                return true;
            ips = u.getIps();
        }

        int place = 0;
        // A set collects users across all addresses, so a user seen on several IPs appears once in
        // the hidden-IP list, by CMIUser equality.
        Set<CMIUser> nonmatchingNames = new HashSet<CMIUser>();
        boolean hideIp = false;
        if (!PermissionsManager.CMIPerm.command_checkaccount_showip.hasPermission(sender)) {
            hideIp = true;
        }

        boolean found = false;
        plugin.sendMessage(sender, LC.info_Spliter);
        for (Entry<String, Integer> one : ips.entrySet()) {
            place++;
            RawMessage rm = new RawMessage();
            rm.add(plugin.getIM(this, "place", "[place]", place));
            String ip = one.getKey();
            // The IP part of the line is itself clickable and reruns the check on that address.
            rm.add(plugin.getIM(this, "ip", "[ip]", ip), plugin.getIM(this, "click", "[name]", ip), "cmi checkaccount " + ip);
            Set<CMIUser> users = plugin.getIpManager().getUsers(one.getKey());
            if (users != null) {
                for (CMIUser u : users) {
                    // Users without a name are skipped in both modes.
                    if (u.getName() == null) {
                        continue;
                    }
                    // In hidden mode, users are only collected, and the per-IP line built here is
                    // never shown.
                    if (hideIp) {
                        nonmatchingNames.add(u);
                        continue;
                    }

                    // The count comes from the user's own IP map. A user with no entry for this
                    // address is skipped. An address seen 3 times renders as "name(3)".
                    Integer count = u.getIps().get(one.getKey());

                    if (count == null)
                        continue;

                    rm.add(plugin.getIM(this, "name", u, "[name]", u.getName(), "[times]", count) + " ",
                           plugin.getIM(this, "click", "[name]", u.getName()), "cmi checkaccount " + u.getName());
                }
            }
            // found becomes true for every IP line shown, even one that lists no users.
            if (!hideIp) {
                rm.show(sender);
                found = true;
            }
        }

        // The names message is shown even when the set is empty. found is set only when at least
        // one name is added, so an empty set also leads to the no-information message.
        if (hideIp) {
            String text = "";
            RawMessage rm = new RawMessage();
            rm.add(plugin.getIM(this, "nonIpList"));

            for (CMIUser one : nonmatchingNames) {
                if (!text.isEmpty())
                    text += ", ";
                text += one.getName();
                rm.add(plugin.getIM(this, "nonIpName", "[name]", one.getName() + " "),
                       plugin.getIM(this, "click", "[name]", one.getName()),
                       "cmi checkaccount " + one.getName());
                found = true;
            }
            rm.show(sender);
        }

        if (!found)
            plugin.sendMessage(sender, LC.info_NoInformation);

        return true;
    }
}
