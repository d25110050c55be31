/*
 * Shows ban information, either for one player or as a paged list of all bans. Any integer
 * argument sets the page, with the last one winning; the first non-integer argument is the player
 * name. Without a resolved user, the name and IP ban lists are merged into a map keyed by creation
 * time, newest first. That list is shown 15 to a page, with hover details and a click that reruns
 * the check for that player. With a user, duration, reason, source and date are printed as
 * separate lines. The seereason permission controls whether reasons appear in either view.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class checkban implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {

        config.get("list", "&6[place]&e. &e[playerDisplayName] &6[time]");

        config.get("permanent", "&3Permanent");
        config.get("bannedUntil", "&eBanned for: &6[time]");
        config.get("reason", "&eReason: &6[reason]");
        config.get("bannedBy", "&eBanned by: &6[sourceDisplayName]");
        config.get("bannedWhen", "&eBanned at: &6[date]");
    }

    @Override
    @CAnnotation(
	    info = "&eCheck players ban status",
	    args = "(playerName)",
	    tab = "bannedplayername",
	    regVar = { 0, 1 },
	    consoleVar = { 0, 1 },
	    others = false
	    )
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String playerName = null;

	int page = 1;
	// For example, "Steve 2" gives player Steve on page 2, while "2 3" gives page 3 with no name,
	// so an all-digit name can never be checked.
	for (String one : args) {
	    try {
		page = Integer.parseInt(one);
		continue;
	    } catch (Exception ev) {
	    }
	    if (playerName == null)
		playerName = one;
	}

	boolean explain = PermissionsManager.CMIPerm.command_checkban_seereason.hasPermission(sender);
	CMIUser user = plugin.getPlayerManager().getUser(playerName);

	plugin.sendMessage(sender, LC.info_Spliter);

	if (user == null) {
	    // Keys sort in reverse, so newer creation times come first. Two bans with the same
	    // creation time share a key, and the one put later replaces the earlier.
	    Map<Long, CMIUser> m = new TreeMap<Long, CMIUser>(Collections.reverseOrder());

	    BanList list = Bukkit.getBanList(BanList.Type.NAME);
	    if (list != null) {
		for (BanEntry one : list.getBanEntries()) {
		    CMIUser u = plugin.getPlayerManager().getUser(one.getTarget());
		    if (u == null)
			continue;
		    // The Bukkit entry is copied into the user first. Users left with no entry, or no
		    // longer banned, are skipped.
		    u.updateBanEntry(one);
		    if (u.getBanEntry(false) == null || !u.isBanned())
			continue;
		    m.put(u.getBanEntry().getCreated(), u);
		}
	    }

	    BanList list2 = Bukkit.getBanList(BanList.Type.IP);
	    if (list2 != null) {
		for (BanEntry one : list2.getBanEntries()) {
		    // IP ban targets are looked up as user names; any that resolve to no user are skipped.
		    CMIUser u = plugin.getPlayerManager().getUser(one.getTarget());
		    if (u == null)
			continue;
		    u.updateBanEntry(one);
		    if (u.getBanEntry(false) == null || !u.isBanned())
			continue;
		    m.put(u.getBanEntry().getCreated(), u);
		}
	    }

	    PageInfo pi = new PageInfo(15, m.size(), page);
	    for (Entry<Long, CMIUser> one : m.entrySet()) {
		// Entries outside the requested page are skipped, but the loop still walks the whole map.
		if (!pi.isEntryOk())
		    continue;

		CMIUser u = one.getValue();
		if (u == null)
		    continue;

		// An expired temporary ban, with 0 time left, is lifted here, yet it is still shown on
		// this pass.
		if (!u.getBanEntry().isPermanent() && u.getBanEntry().getLeftTime() == 0) {
		    u.unBan();
		}

		String info = "";
		Snd s = new Snd().setSender(sender).setTarget(u);

		RawMessage rm = new RawMessage();

		// With a known source user, the Snd is rebuilt so the source fills [sourceDisplayName];
		// otherwise the console label is used.
		if (u.getBanEntry().getSourceUser() != null) {
		    s = new Snd().setSender(u.getBanEntry().getSourceUser()).setTarget(u);
		    s.setSource(u.getBanEntry().getSourceUser());
		    info += plugin.getIM(this, "bannedBy", s);
		} else
		    info += plugin.getIM(this, "bannedBy", "[sourceDisplayName]", plugin.getMsg(LC.info_Console));

		if (explain)
		    info += " \n" + plugin.getIM(this, "reason", "[reason]", u.getBanEntry().getReason());
		if (u.getBanEntry().getCreated() != null)
		    info += " \n" + plugin.getIM(this, "bannedWhen", "[date]", DateFormat.MiliToDate(u.getBanEntry().getCreated()));

		// The hover text holds the source, the reason and the date. The time column shows the
		// permanent label or the short remaining time.
		rm.add(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), s, "[time]",
				    (u.getBanEntry().isPermanent() ? plugin.getIM(this, "permanent") : plugin.getTimeManager().to24hourShort(u.getBanEntry().getLeftTime()))),
		       info, "cmi checkban " + u.getName());
		rm.show(sender);
	    }
	    plugin.ShowPagination(sender, pi, "cmi checkban");
	} else {
	    Snd s = new Snd().setSender(sender).setTarget(user);
	    // For a user who is not banned, unBan clears any leftover state and the unban command's
	    // notBanned message is reused.
	    if (!user.isBanned()) {
		user.unBan();
		plugin.info("unban", sender, "notBanned", s);
		return true;
	    }
	    plugin.info(this, sender, "bannedUntil", "[time]", user.getBanEntry().isPermanent() ? plugin.getIM(this, "permanent") : plugin.getTimeManager().to24hourShort(user
		.getBanEntry().getLeftTime()));
	    if (explain)
		plugin.info(this, sender, "reason", "[reason]", user.getBanEntry().getReason());
	    if (user.getBanEntry().getSourceUser() != null) {
		Snd ss = new Snd().setSender(user.getBanEntry().getSourceUser()).setTarget(user);
		ss.setSource(user.getBanEntry().getSourceUser());
		plugin.info(this, sender, "bannedBy", ss);
	    } else
		plugin.info(this, sender, "bannedBy", "[sourceDisplayName]", plugin.getMsg(LC.info_Console));
	    if (user.getBanEntry().getCreated() != null)
		plugin.info(this, sender, "bannedWhen", "[date]", DateFormat.MiliToDate(user.getBanEntry().getCreated()));
	}

	return true;
    }
}
