/*
 * Searches the plugin's permission list and its registered commands for a keyword and shows the
 * matching nodes as paged chat lines with hover text. perform reads an optional keyword and page,
 * collects matches into a map keyed by the displayed node, then lets PageInfo pick the entries for
 * the requested page and adds pagination links. The message templates registered in getExtra are
 * read back by key when each line is built.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PInfo;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.CMICommand;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.HashMap;
import java.util.Map.Entry;

import org.bukkit.command.CommandSender;

public class checkperm implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
	c.get("list", "&e[place]. [permission]");
	c.get("hover", "&e[desc]");
	c.get("others", "&4\n---->When command is used on another player<----\n&cBase command required");
	c.get("permissionColor", "&6");
	c.get("cmdPermissionColor", "&2");
	c.get("variableColor", "&f");
	c.get("noPermissionFound", "&7No permissions found by this keyword");
    }

    @Override
    @CAnnotation(priority = 240, info = "&eCheck possible permission nodes", args = "(key word)", regVar = { 0, 1, 2 }, consoleVar = { 0, 1, 2 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Integer page = null;
	String keyWord = null;
	// Each argument of the form "-p:<number>" sets the page, and every other argument becomes the
	// keyword, so the last one wins. An unparsable "-p:x" falls through and is also used as the
	// keyword. For example, "fly -p:2" gives keyword "fly" and page 2.
	for (String arg : args) {
	    if (arg.startsWith("-p:")) {
		try {
		    page = Integer.parseInt(arg.replace("-p:", ""));
		    continue;
		} catch (Exception e) {
		}
	    }
	    keyWord = arg.toLowerCase();
	}

	if (page == null)
	    page = 1;

	HashMap<String, PInfo> found = new HashMap<>();

	if (keyWord != null) {

	    for (CMIPerm perm : CMIPerm.values()) {
		if (!perm.getShow())
		    continue;
		// The keyword is lowercased, but the node itself is compared as returned. Descriptions and
		// getWars entries are lowercased before comparing.
		if (perm.getPermission().contains(keyWord)) {
		    // Keying by the displayed node means a permission matched by several tests is stored
		    // only once.
		    found.put(perm.getPermissionForShow(), new PInfo(perm.getPermissionForShow(), perm.getDesc()));
		    continue;
		}
		if (perm.getDesc().toLowerCase().contains(keyWord)) {
		    found.put(perm.getPermissionForShow(), new PInfo(perm.getPermissionForShow(), perm.getDesc()));
		    continue;
		}
		if (perm.getWars() == null || perm.getWars().length <= 0)
		    continue;
		for (String war : perm.getWars()) {
		    if (!war.toLowerCase().contains(keyWord))
			continue;
		    found.put(perm.getPermissionForShow(), new PInfo(perm.getPermissionForShow(), perm.getDesc()));
		}
	    }

	    // Adding found commands
	    for (Entry<String, CMICommand> entry : plugin.getCommandManager().getCommands().entrySet()) {
		if (entry.getValue().getAnottation().hidden())
		    continue;
		// A match on the command name adds the base node, plus the others node when the annotation
		// allows it. A match only on the info text or an explanation line adds just the base node.
		if (entry.getKey().toLowerCase().contains(keyWord)) {
		    found.put(CMIPerm.command_$1.getPermission(entry.getKey().toLowerCase()),
		        new PInfo(CMIPerm.command_$1.getPermission(entry.getKey().toLowerCase()), entry.getValue().getAnottation().info(), true));
		    if (entry.getValue().getAnottation().others())
			found.put(CMIPerm.command_$1_others.getPermission(entry.getKey().toLowerCase()),
			    new PInfo(CMIPerm.command_$1_others.getPermission(entry.getKey().toLowerCase()), entry.getValue().getAnottation().info(), true, true));
		    continue;
		}
		if (entry.getValue().getAnottation().info().toLowerCase().contains(keyWord)) {
		    found.put(CMIPerm.command_$1.getPermission(entry.getKey().toLowerCase()),
		        new PInfo(CMIPerm.command_$1.getPermission(entry.getKey().toLowerCase()), entry.getValue().getAnottation().info(), true));
		    continue;
		}
		for (String exp : entry.getValue().getAnottation().explanation()) {
		    if (exp.toLowerCase().contains(keyWord)) {
			found.put(CMIPerm.command_$1.getPermission(entry.getKey().toLowerCase()),
			    new PInfo(CMIPerm.command_$1.getPermission(entry.getKey().toLowerCase()), entry.getValue().getAnottation().info(), true));
		    }
		}
	    }
	} else {
	    // No specific keyword adding all
	    for (CMIPerm perm : CMIPerm.values()) {
		if (!perm.getShow())
		    continue;
		found.put(perm.getPermissionForShow(), new PInfo(perm.getPermissionForShow(), perm.getDesc()));
	    }
	}

	// The page size is 10, so for example 23 matches make three pages.
	PageInfo pi = new PageInfo(10, found.size(), page);

	if (found.isEmpty()) {
	    plugin.info(this, sender, "noPermissionFound");
	    return null;
	}

	plugin.sendMessage(sender, LC.info_Spliter);
	// HashMap iteration order is unspecified, so entries are paged in hash order rather than
	// sorted.
	for (Entry<String, PInfo> entry : found.entrySet()) {
	    if (!pi.isEntryOk())
		continue;
	    if (pi.isBreak())
		break;

	    RawMessage rm = new RawMessage();
	    // Command nodes use cmdPermissionColor and the rest use permissionColor. The hover shows
	    // the description and, for others nodes, the extra "others" note.
	    rm.add(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), "[permission]", (entry.getValue().isCmd() ? plugin.getIM("checkperm", "cmdPermissionColor")
		: plugin.getIM("checkperm", "permissionColor")) + entry.getValue().getPermission()), plugin.getIM(this, "hover", "[desc]", entry.getValue().getDesc())
		    + (entry.getValue().isOthers() ? plugin.getIM(this, "others") : ""),
		null, Util.CMIChatColor.stripColor(entry.getValue().getPermission()));
	    rm.show(sender);
	}

	// The keyword is rebuilt into the base command so that pagination links repeat the same search
	// with only the "-p:" page changed.
	String buildCMD = "cmi checkperm" + (keyWord == null ? "" : " " + keyWord);

	plugin.ShowPagination(sender, pi, buildCMD, "-p:");
	return true;
    }

}
