/*
 * Builds the online player list for the sender, splitting players into admin, staff and group
 * lines rendered from configurable templates. Vanished players, and players the sender cannot see,
 * count as hidden and are left out unless the sender holds the hidden permission. Other players go
 * to a numbered group taken from their list group permission value and ordered by it, or else to a
 * group named by their group name. The template lines then get their placeholders filled, unused
 * group placeholders are stripped, and only non-empty lines are sent.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class list implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.addComment("List", "[groupLine] can be replaced with specific grouped names like [group1] and [group2] and so on, you can have as many of those as you want and order them by your own liking");
	c.get("List", Arrays.asList("&7========================",
								"&ePlayers online &6[amount][hidden]&e/&6[maxamount]",
								"[adminLine]",
								"[staffLine]",
								"[groupLine]",
								"&7========================"));

	c.get("staffL", "&7Staff: &f[list]");
	c.get("adminL", "&8Admin: &f[list]");
	c.get("hiddenPref", "&e&7[H]");
	c.get("hiddenCount", "&e&7([amount])");

	c.get("groupL", "&6[groupName]: &f[list]");

	// An existing playerF format that lacks the AFK symbol placeholder gets it prepended when
	// copied to "player". With no playerF, the default already contains it.
	String str = c.getC().isString(c.getPath() + "playerF") && !c.getC().getString(c.getPath() + "playerF").contains("%cmi_user_afk_symbol%") ? "%cmi_user_afk_symbol%" : "";
	c.get("player", str + c.getC().getString(c.getPath() + "playerF", "%cmi_user_afk_symbol%&f[playerDisplayName]"));

	ConfigurationSection cr = null;

	c.addComment("command.list.info.groups", "Add as many groups as you wish, by default there is only 10, to create new one, just copy paste one line and add increment into lines name, like group11 or group12 and so on."
				, "Player have to have appropriate permission node to be placed in group cmi.command.list.group.[groupnumber], bigger number have priority");

	// Copies every configured group key into this command's messages, or seeds group1 to group10
	// when the section is missing.
	if (c.getC().isConfigurationSection("command.list.info.groups")) {
	    cr = c.getC().getConfigurationSection("command.list.info.groups");
	    for (String key: cr.getKeys(false)) {
		c.get("groups." + key, c.getC().getString("command.list.info.groups." + key));
	    }
	} else {
	    for (int i = 1; i <= 10; i++) {
		c.get("groups.group" + i, "&eGroup" + i + ": &f[list]");
	    }
	}

	c.get("noGroupLine", "&eList");
    }

    @Override
    @CAnnotation(info = "&eShows online player list", explanation = {"Perm: ", "cmi.command.list.admin", "cmi.command.list.staff", "cmi.command.list.hidden", "cmi.command.list.group.[number]"}, regVar = {0}, consoleVar = {0}, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {
	Player p = null;
	if (sender instanceof Player)
	    p = (Player) sender;

	List<CMIUser> players = new ArrayList<CMIUser>();
	int total = 0;
	// total counts every online player, including those with no CMIUser, who are left out of every
	// line.
	for (Player one: Bukkit.getOnlinePlayers()) {
	    total++;
	    CMIUser u = plugin.getPlayerManager().getUser(one);
	    if (u == null)
		continue;

	    players.add(u);
	}

	List<CMIUser> admins = new ArrayList<CMIUser>();
	List<CMIUser> staffs = new ArrayList<CMIUser>();
	List<CMIUser> normal = new ArrayList<CMIUser>();
	List<CMIUser> hidden = new ArrayList<CMIUser>();

	boolean allowHidden = PermissionsManager.CMIPerm.command_list_hidden.hasPermission(sender);

	boolean usesAdminLine = false;
	boolean usesStaffLine = false;

	// Admin and staff players are pulled out only when the List template has a line for them;
	// otherwise they fall through to the group lines.
	for (String one: plugin.getIML(this, "List")) {
	    if (one.contains("[adminLine]"))
		usesAdminLine = true;
	    if (one.contains("[staffLine]"))
		usesStaffLine = true;
	}

	for (CMIUser one: players) {

	    Player pl = one.getPlayer();

	    // Vanished players, and players a player sender cannot see, are marked hidden. Without the
	    // hidden permission they are dropped here; with it they stay listed and get the hidden
	    // prefix.
	    if (plugin.getPlayerManager().getUser(pl).isVanished() || p != null && !p.canSee(pl)) {
		hidden.add(one);
		if (!allowHidden)
		    continue;
	    }

	    if (usesAdminLine && PermissionsManager.CMIPerm.command_list_admin.hasPermission(pl)) {
		admins.add(one);
		continue;
	    }

	    if (usesStaffLine && PermissionsManager.CMIPerm.command_list_staff.hasPermission(pl)) {
		staffs.add(one);
		continue;
	    }

	    normal.add(one);

	}

	// Players grouped by their group name
	Map<String, List<CMIUser>> map = new HashMap<String, List<CMIUser>>();
	// Players grouped by list group permission value, ordered by that value
	Map<Integer, List<CMIUser>> priorityMap = Config.CommandsListASCOrder ? new TreeMap<Integer, List<CMIUser>>() : new TreeMap<Integer, List<CMIUser>>(Collections.reverseOrder());

	// A group permission value decides the numbered group. The TreeMap keeps keys ascending, or
	// descending when CommandsListASCOrder is off, so values 3 and 7 put group7's line first in
	// that case. Players without such a value are keyed by group name, or by the noGroupLine text
	// when they have none.
	for (CMIUser one: normal) {
	    Player pl = one.getPlayer();
	    PermissionInfo inf = plugin.getPermissionsManager().getPermissionInfo(pl, PermissionsManager.CMIPerm.command_list_group_$1, 1000L);

	    if (inf != null && inf.getMaxValue() != null) {
		List<CMIUser> ls = priorityMap.get(inf.getMaxValue().intValue());
		if (ls == null) {
		    ls = new ArrayList<CMIUser>();
		}
		ls.add(one);
		priorityMap.put(inf.getMaxValue().intValue(), ls);
		continue;
	    }

	    String group = one.getGroupName();

	    if (group == null) {
		group = plugin.getIM(this, "noGroupLine");
	    }

	    List<CMIUser> ls = map.get(group);

	    if (ls == null) {
		ls = new ArrayList<CMIUser>();
	    }
	    ls.add(one);
	    map.put(group, ls);
	}

	String admin = "";
	// Names are joined with the list splitter. The wrapper template is applied only when at least
	// one name exists, so with no admins [adminLine] becomes an empty string and that line is
	// skipped when sending.
	for (CMIUser one: admins) {
	    if (!admin.isEmpty())
		admin += plugin.getMsg(LC.info_ListSpliter);
	    admin += (hidden.contains(one) ? plugin.getIM(this, "hiddenPref") : "") + nameFormating(one.getPlayer());
	}
	if (!admin.isEmpty())
	    admin = plugin.getIM(this, "adminL", "[list]", admin);

	String staff = "";
	for (CMIUser one: staffs) {
	    if (!staff.isEmpty())
		staff += plugin.getMsg(LC.info_ListSpliter);
	    staff += (hidden.contains(one) ? plugin.getIM(this, "hiddenPref") : "") + nameFormating(one.getPlayer());
	}
	if (!staff.isEmpty())
	    staff = plugin.getIM(this, "staffL", "[list]", staff);

	String group = "";

	Map<Integer, String> groupLines = new HashMap<Integer, String>();
	// Building lines for priority groups in their priority order
	for (Entry<Integer, List<CMIUser>> s: priorityMap.entrySet()) {
	    String g = "";
	    for (CMIUser one: s.getValue()) {
		if (!g.isEmpty())
		    g += plugin.getMsg(LC.info_ListSpliter);
		g += (hidden.contains(one) ? plugin.getIM(this, "hiddenPref") : "") + nameFormating(one.getPlayer());
	    }

	    // Each priority group line is stored by its number for [groupN] placeholders. It is also
	    // appended to the combined [groupLine] text, separated by a space and a newline.
	    groupLines.put(s.getKey(), plugin.getIM(this, "groups.group" + s.getKey(), "[list]", g));
	    if (!g.isEmpty())
		group += group.isEmpty() ? plugin.getIM(this, "groups.group" + s.getKey(), "[list]", g) : " \n" + plugin.getIM(this, "groups.group" + s.getKey(), "[list]", g);
	}

	// Building lines for non-priority groups
	for (Entry<String, List<CMIUser>> s: map.entrySet()) {
	    // Named groups follow the priority groups, and their order comes from a HashMap, so it is
	    // not fixed.
	    String g = "";
	    for (CMIUser one: s.getValue()) {
		if (!g.isEmpty())
		    g += plugin.getMsg(LC.info_ListSpliter);
		g += (hidden.contains(one) ? plugin.getIM(this, "hiddenPref") : "") + nameFormating(one.getPlayer());
	    }

	    if (!g.isEmpty())
		group += group.isEmpty() ? plugin.getIM(this, "groupL", "[groupName]", s.getKey(), "[list]", g) : " \n"
		    + plugin.getIM(this, "groupL", "[groupName]", s.getKey(), "[list]", g);
	}

	// Removing group placeholders that shouldn't be shown
	for (String oldG: plugin.getLM().getKeys("command.list.info.groups")) {
	    // Strips any leftover [groupKey] tokens from the combined text before it goes into the
	    // template.
	    group = group.replace("[" + oldG + "]", "");
	}

	// Hidden players are subtracted from the shown count unless the sender may see them. The
	// hidden-count suffix appears only in that case and when someone is hidden.
	if (!allowHidden)
	    total = total - hidden.size();

	String hiddenAmount = hidden.isEmpty() || !allowHidden ? "" : plugin.getIM(this, "hiddenCount", "[amount]", hidden.size());

	List<String> lns = plugin.getIML(this, "List", "[adminLine]", admin, "[staffLine]", staff, "[groupLine]",
		group, "[amount]", total, "[hidden]", hiddenAmount, "[maxamount]", Bukkit.getMaxPlayers());

	// Replacing specific group placeholders like [group1] with their lines
	for (String key: plugin.getLM().getKeys("command.list.info.groups")) {
	    int groupNumber = 0;
	    try {
		// Keys must be "group" followed by a number; any other key logs a stack trace and is
		// skipped. A number with no players has no stored line, so its placeholder is left for the
		// cleanup below.
		groupNumber = Integer.parseInt(key.substring("group".length()));
	    } catch (Throwable e) {
		e.printStackTrace();
		continue;
	    }

	    String groupLine = groupLines.get(groupNumber);
	    if (groupLine == null)
		continue;
	    for (int i = 0; i < lns.size(); i++) {
		String ln = lns.get(i);
		ln = ln.replace("[" + key + "]", groupLine);
		lns.set(i, ln);
	    }
	}

	for (int x = 0; x < lns.size(); x++) {
	    String ln = lns.get(x);

	    // Removes the placeholders of groups that had no players; a line left empty is not sent.
	    for (String key: plugin.getLM().getKeys("command.list.info.groups")) {
		ln = ln.replace("[" + key + "]", "");
	    }

	    if (!ln.isEmpty())
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ln));
	}

	return true;
    }

    private String nameFormating(Player player) {
	// Sender and target are both the listed player, so the "player" template and PlaceholderAPI
	// placeholders resolve against that player.
	Snd sn = new Snd().setSender(player).setTarget(player);
	String str = CMI.getInstance().getIM(this, "player", sn);
	str = CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders(player, str);
	return str;
    }
}
