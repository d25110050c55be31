/*
 * Starts and browses searches over players' data. getExtra registers default message texts.
 * perform has three paths, each keyed on the caller's UUID in the search manager's SearchInfo map:
 * "cancel" stops the caller's running search task. "list [page]" pages through the stored results.
 * Anything else parses search criteria into a new SearchInfo, stores it and passes it to the
 * search manager. A new search is refused while the stored entry's task id is not -1, and cancel
 * is what sets it back to -1.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.Enchants.CMIEnchantment;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Search.Search.SearchPlaceType;
import com.Quarilor.CMI.Modules.Search.SearchInfo;
import com.Quarilor.CMI.Modules.Search.SearchType;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

public class search implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("started", "&eSearching ");
        c.get("current", "&eCurrently found &3[amount] &efrom &3[files] &echecked files");
        c.get("nothingfound", "&eNothing found by your criteria");
        c.get("totalfound", "&eTotally found &3[amount] &efrom possible &3[files] &echecked users");
        // The list output looks these keys up as "location." plus the place name of the matched
        // SearchPlaceType, so the suffixes must match those place names.
        c.get("location.ender", "&3Ender");
        c.get("location.inv", "&eInv");
        c.get("location.invS", "&eShulkerBox");
        c.get("location.PlayerVault", "&ePlayerVault");
        c.get("localsearch", "&e (L search)");
        c.get("localsearchhover", "&eWill open inv from local files\n&eThis will take longer");
        // reglist is used for player-state searches (GM, GOD, MAXHP, FLY), which have no count or
        // location. list is used for item searches and carries a click command.
        c.get("reglist", "&e[number]. &e[name]");
        c.get("list", "&2[number]. [location] &6[name]");
        c.get("listhover", "&eClick to open inv");
    }

    @Override
    @CAnnotation(info = "&eSearch items/enchants/fly/maxhp/gm/oversize modes and other stuff from all users",
	explanation = {"&eid &6[id:data] ",
	    "&ename &6[some_custom_itemname] ",
	    "&elore &6[some_custom_lore] ",
	    "&eenchant &6[lowest enchant level] ",
	    "&epotion &6[lowest custom potion effect level] ",
	    "&efly &6[true or false] ",
	    "&egm &6[0/1/2/3 or survival/creative/adventure/spectator] ",
	    "&emaxhp &6[lowest hp player have] ",
	    "&egod &6[true/false]",
	    "&eoversize",
	    "Example:",
	    "/search gm 1",
	    "/search id 52",
	    "/search lore Uber_lore"},
	regVar = -100, consoleVar = 666, alias = true, priority = 280, others = true, tab = "cancel%%list")
    @SuppressWarnings("deprecation")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Player p = (Player) sender;

	SearchInfo info = new SearchInfo();

	// Only a positive task id is cancelled. It is then marked -1, which is the value the
	// running-search check further down treats as idle.
	if (args.length == 1 && args[0].equalsIgnoreCase("cancel")) {
	    info = plugin.getSearchManager().SearchInfo.get(p.getUniqueId());
	    if (info != null) {
		if (info.getid() > 0) {
		    Bukkit.getScheduler().cancelTask(info.getid());
		    info.setid(-1);
		}
	    }
	    return true;
	}

	// Below is list based commands
	info = plugin.getSearchManager().SearchInfo.get(p.getUniqueId());
	// Without stored results, "list" falls through to the criteria parser. A fresh SearchInfo is
	// stored there, no keyword matches, and the command ends with the usage message.
	if ((args.length == 2 || args.length == 1) && args[0].equalsIgnoreCase("list") && plugin.getSearchManager().SearchInfo.containsKey(p.getUniqueId())) {
	    if (info.found() == 0) {
		plugin.info(this, p, "nothingfound");
		return true;
	    }

	    int pageNumber = 1;

	    if (args.length == 2) {
		try {
		    pageNumber = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
		    sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
		    return null;
		}
	    }

	    if (pageNumber < 1)
		pageNumber = 1;

	    // Merges the per-place result maps into one map of key to count; place types that have no
	    // map are skipped.
	    HashMap<String, Integer> FoundUsers = new HashMap<String, Integer>();
	    for (SearchPlaceType t : SearchPlaceType.values()) {
		ConcurrentHashMap<String, Integer> temp = info.get(t);
		if (temp == null)
		    continue;
		FoundUsers.putAll(temp);
	    }

	    // Paging walks the map returned here, so its iteration order is the order of the listing.
	    FoundUsers = plugin.getSearchManager().sortByComparator(FoundUsers);

	    // Ten entries per page. A page beyond the last one returns without output.
	    PageInfo pi = new PageInfo(10, FoundUsers.size(), pageNumber);

	    if (pi.getCurrentPage() > pi.getTotalPages())
		return true;

	    for (Entry<String, Integer> one : FoundUsers.entrySet()) {
		if (pi.isBreak())
		    break;
		if (pi.isContinue())
		    continue;

		String playerString = one.getKey();

		CMI.getInstance().d(playerString);

		SearchPlaceType loc = SearchPlaceType.Inventory;

		// loc ends as the last place type, in enum order, whose prefix occurs in the key, or
		// Inventory if none does.
		for (SearchPlaceType ind : SearchPlaceType.values()) {
		    if (playerString.contains(ind.getPref()))
			loc = ind;
		}

		// After the prefix is removed, a "%%" suffix holds a vault number. For example, a
		// remaining key "Steve%%3" gives the name Steve and vault 3. If parsing fails, vaultNr
		// stays 0 and the name keeps the suffix.
		playerString = playerString.replace(loc.getPref(), "");

		int vaultNr = 0;
		if (playerString.contains("%%")) {
		    try {
			vaultNr = Integer.valueOf(one.getKey().split("%%")[1]);
			playerString = playerString.split("%%")[0];
		    } catch (Exception e) {
		    }
		}

		switch (info.getSearchType()) {
		case ENCHANT:
		case ID:
		case LORE:
		case NAME:
		case POTION:
		case OVERSIZE:

		    String msg = plugin.getIM(this, "list", "[number]", pi.getPositionForOutput(), "[name]",
			playerString + ChatColor.GOLD + " (" + ChatColor.YELLOW + one.getValue() + ChatColor.GOLD + ")",
			"[location]", plugin.getIM(this, "location." + loc.getPlace()) + (loc == SearchPlaceType.PlayerVaults ? " (" + vaultNr + ")" : ""));

		    // The place type's command template gets [player] replaced by the name, and [nr] by
		    // the vault number or by nothing when it is 0.
		    String YesCommand = "/" + loc.getCmd();
		    YesCommand = YesCommand.replace("[player]", playerString);
		    YesCommand = YesCommand.replace("[nr]", vaultNr == 0 ? "" : String.valueOf(vaultNr));

		    RawMessage rm = new RawMessage();
		    rm.add(msg, plugin.getIM(this, "listhover"), YesCommand);
		    rm.show(p);
		    break;
		case GM:
		case GOD:
		case MAXHP:
		case FLY:

		    p.sendMessage(plugin.getIM(this, "reglist", "[number]", pi.getPositionForOutput(), "[name]", playerString));
		    break;
		}
	    }

	    // The pagination links point back to "/cmi search list" for the other pages.
	    plugin.ShowPagination(sender, pi, "/cmi search list", null);

	    return true;
	}
	// Above is list based commands

	if (args.length == 0) {
	    plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
	    return true;
	}

	// A stored entry whose task id is not -1 counts as a running search, so the command returns
	// silently.
	if (plugin.getSearchManager().SearchInfo.containsKey(p.getUniqueId()) && plugin.getSearchManager().SearchInfo.get(p.getUniqueId()).getid() != -1)
	    return true;

	info = new SearchInfo();
	info.setPlayer(p);

	plugin.getActionBar().send(p, plugin.getIM(this, "started"));
	// The new SearchInfo replaces any earlier results before the arguments are parsed, so even an
	// invalid query discards the previous list.
	plugin.getSearchManager().SearchInfo.put(p.getUniqueId(), info);

	if (args.length >= 1) {
	    boolean found = false;
	    boolean purge = false;
	    // Arguments are read as keyword and value pairs, and ++i consumes each value. A
	    // value-taking keyword in last position is ignored. When several criteria keywords are
	    // given, the last one sets the search type.
	    for (int i = 0; i < args.length; i++) {
		switch (args[i].toLowerCase()) {
		case "purge":
		    purge = true;
		    break;
		case "fly":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    boolean fly;
		    // Any value other than true or false ends the command with no message.
		    if (args[i + 1].equalsIgnoreCase("true")) {
			fly = true;
		    } else if (args[i + 1].equalsIgnoreCase("false")) {
			fly = false;
		    } else {
			return true;
		    }
		    info.setSearchType(SearchType.FLY);
		    info.setBooleanState(fly);
		    ++i;
		    break;
		case "god":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    boolean god;
		    if (args[i + 1].equalsIgnoreCase("true")) {
			god = true;
		    } else if (args[i + 1].equalsIgnoreCase("false")) {
			god = false;
		    } else {
			return true;
		    }
		    info.setSearchType(SearchType.GOD);
		    info.setBooleanState(god);
		    ++i;
		    break;
		case "gm":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    int gm;

		    // Accepts a number or a mode name, both mapped to 0 to 3, so "creative" and "1" are
		    // equivalent.
		    switch (args[i + 1].toLowerCase()) {
		    case "0":
		    case "survival":
			gm = 0;
			break;
		    case "1":
		    case "creative":
			gm = 1;
			break;
		    case "2":
		    case "adventure":
			gm = 2;
			break;
		    case "3":
		    case "spectator":
			gm = 3;
			break;
		    default:
			sender.sendMessage(plugin.getLM().getMessage("info.NoGameMode"));
			return true;
		    }

		    info.setSearchType(SearchType.GM);
		    info.setNumberState(gm);
		    ++i;
		    break;
		case "maxhp":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    int health = 0;
		    try {
			health = Integer.parseInt(args[i + 1]);
		    } catch (NumberFormatException e) {
			sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
			plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
			return true;
		    }
		    info.setSearchType(SearchType.MAXHP);
		    info.setNumberState(health);
		    ++i;
		    break;
		case "lore":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    String itemLore = args[i + 1];
		    info.setSearchType(SearchType.LORE);
		    // The lore text is matched in lower case with underscores removed, so "Uber_lore" is
		    // stored as "uberlore".
		    info.setItemLore(itemLore.toLowerCase().replace("_", ""));
		    ++i;
		    break;
		case "potion":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    int level = 0;
		    try {
			level = Integer.parseInt(args[i + 1]);
		    } catch (NumberFormatException e) {
			sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
			plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
			return true;
		    }
		    info.setSearchType(SearchType.POTION);
		    info.setNumberState(level);
		    ++i;
		    break;
		case "enchant":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    int enchLevel = 0;
		    // A plain integer sets a minimum level for any enchantment. Otherwise the text is read
		    // as name or name:level: "x:3" resolves x and sets level 3. Without a colon the level
		    // lookup throws, is ignored, and no level is set.
		    try {
			enchLevel = Integer.parseInt(args[i + 1]);
			info.setSearchType(SearchType.ENCHANT);
			info.setNumberState(enchLevel);
		    } catch (NumberFormatException e) {

			Enchantment ench = CMIEnchantment.getByName(args[i + 1].split(":")[0]);

			if (ench == null) {
			    sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
			    plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
			    return true;
			}
			try {
			    enchLevel = Integer.parseInt(args[i + 1].split(":")[1]);
			    info.setNumberState(enchLevel);
			} catch (Exception | Error e1) {
			}
			info.setSearchType(SearchType.ENCHANT);
			info.setEnchant(ench);

		    }
		    ++i;
		    break;
		// q only sets the amount and does not set found, so "q" alone never starts a search.
		case "q":
		    if (i + 1 >= args.length)
			break;
		    int amount = 0;
		    try {
			amount = Integer.parseInt(args[i + 1]);
		    } catch (NumberFormatException e) {
			sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
			plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
			return true;
		    }
		    info.setAmount(amount);
		    ++i;
		    break;
		case "id":
		    if (i + 1 >= args.length)
			break;
		    found = true;

		    List<String> MultiIds = new ArrayList<String>();

		    // The value may be a comma-separated list of ids. Ids that cannot be resolved are
		    // skipped, and the type is still set to ID even when none resolve.
		    if (args[i + 1].contains(","))
			MultiIds.addAll(Arrays.asList(args[i + 1].split(",")));
		    else
			MultiIds.add(args[i + 1]);

		    for (String one : MultiIds) {
			CMIItemStack item = plugin.getItemManager().getItem(one);
			if (item == null)
			    continue;
			info.addItemInfo(item);
		    }

		    info.setSearchType(SearchType.ID);
		    ++i;
		    break;
		case "name":
		    if (i + 1 >= args.length)
			break;
		    found = true;
		    String namefound = args[i + 1];
		    info.setSearchType(SearchType.NAME);
		    info.setItemName(namefound.toLowerCase().replace("_", ""));
		    ++i;
		    break;
		// oversize takes no value, so i is not advanced.
		case "oversize":
		    found = true;
		    info.setSearchType(SearchType.OVERSIZE);
		    break;
		}
	    }
	    // The purge flag is checked only after all arguments are parsed and needs SearchPurge
	    // enabled in the config.
	    if (purge && !plugin.getConfigManager().SearchPurge) {
		p.sendMessage(plugin.getLM().getMessage("info.PurgeNotEnabled"));
		return true;
	    }
	    // The search starts only when at least one criteria keyword was recognised. Otherwise the
	    // usage message below is sent.
	    if (found) {
		if (purge)
		    info.setPurge();
		plugin.getSearchManager().search(info);
		return true;
	    }
	}
	plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
	return true;
    }
}
