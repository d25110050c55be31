/*
 * Lets a player search the chunks of their current world for items that match filters, and then
 * control or inspect that search. perform first handles the one-word controls (pause, continue,
 * stop, stopall), which act on entries in the scan manager's ScanInfo map keyed by player UUID. It
 * then handles "info", which pages through found locations with clickable teleport and edit
 * actions, and "stats", which prints progress with an estimate of the time left. Two-argument
 * settings adjust speed, autospeed and messages. Any other input is parsed as filter tokens into a
 * new ScanInfo; world chunk info is loaded off the main thread when needed, and the scan is then
 * registered and started back on the main thread.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIBlock;
import com.Quarilor.CMI.Containers.CMIEntity;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Containers.itemInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Enchants.CMIEnchantment;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageCommand;
import com.Quarilor.CMI.Modules.Region.CMIRegion;
import com.Quarilor.CMI.Modules.Region.WorldInfo;
import com.Quarilor.CMI.Modules.Scan.ScanInfo;
import com.Quarilor.CMI.Modules.Scan.ScanResultLocations;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Has no fields; all per-player scan state is read from and written to the scan manager's ScanInfo
 * map.
 */
public class scan implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("loadingChunkInfo", "&eLoading chunk information!");
	c.get("startScanning", "&eFound &6[amount] &echunks to check. Starting!");
	c.get("paused", "&eScanning paused, to continue use &6/cmi scan continue.");
	c.get("continuing", "&eScanning continuing");
	c.get("holdItem", "&eYou need to hold the item in hand");
	c.get("stoped", "&eScanning stoppeds. You can check the results with /cmi scan info");
	c.get("speedChange", "&eSpeed changed to [amount]");
	c.get("autospeedChange", "&eAutoSpeed changed to [state]");
	c.get("messagesChange", "&eMessage state changed to [state]");
	c.get("NoInfo", "&eThere is no info");
	c.get("infoShow", "&6TPS: &3[tps] &6Left &e[left] &6(&e[time]&6) &6Speed: &e[speed] &6Found: &e[found]");
	c.get("Teleport", "&ePress to teleport");
	c.get("scanList", "&2[number]. &e[place] &6[amount] &8(&7X:&f[x] &7Y:&f[y] &7Z:&f[z]&8)");
	c.get("scanListChecked", "&7[number]. [place] [amount] (X:[x] Y:[y] Z:[z])");
	c.get("edit", " &e(Edit)");
	c.get("total", "&eChecking from [current]/[until] from total of [total]");

	// Stats is a multi-line template; the stats branch fills each line separately, so any
	// placeholder may appear on any line.
	c.get("Stats", Arrays.asList("&e************************************************************",
	    "&e* &6Chunks: &e[checked]/[total]",
	    "&e* &6Scan range: &e[range]",
	    "&e* &6Scan speed: &e[scanspeed] &6(&e[autospeed]&6)",
	    "&e* &6World: &e[world]",
	    "&e* &6Found: &e[found]",
	    "&e* &6Time: &e[time]",
	    "&e* &6id: &e[id]",
	    "&e* &6Qty: &e[qty] and up",
	    "&e* &6Name: &e[name]",
	    "&e* &6Lore: &e[lore]",
	    "&e************************************************************"));
    }

    @Override
    @CAnnotation(
	 priority = 286,
	 info = "&eScans for items in current world",
	 args = "",
	 tab = {},
	 explanation = {
	     "&6SubCommands:",
	     "&e- &6stats &e- show current scanning stats ",
	     "&e- &6pause &e- pause scanning ",
	     "- &6continue &e- continue scanning ",
	     "- &6stop &e- stop scanning ",
	     "- &6stopall &e- stops all scannings ",
	     "- &6speed [amount] &e- set current scan speed ",
	     "- &6autospeed [true/false] &e- set AutoSpeed turned off or on ",
	     "- &6messages [true/false] &e- set message output to off or on",
	     "Variables:",
	     "&eid &6[id:data]",
	     "&eq &6[minimum quantity]",
	     "&er &6[range in chunks] &e- option to use &6g &einstead of number to scan entire map",
	     "&en &6[item name]",
	     "&el &6[item lore]",
	     "&eh &6uses info from item in hand",
	     "&ee &6[enchantname]",
	     "&eelvl &6[enchantminlevel]",
	     "&eoversize",
	     "&epurge - removed found items, this feature should be enabled in config file",
	     "Example:",
	     "/scan id 52 r 30",
	     "scan id diamond_block r g q 32",
	 },
	 regVar = -66,
	 consoleVar = 666,
	 alias = true,
	 others = false
    )
    public Boolean perform(final CMI plugin, final CommandSender sender, String[] args) {

	// Each branch below reads the player's UUID, world or location, so the sender is used as a
	// Player.
	final Player player = (Player) sender;

	// These controls act only on a running scan; for a paused or absent scan, pause/continue/stop
	// fall through to filter parsing, which matches no filter and ends in the usage message.
	if (args.length == 1) {
	    ScanInfo si = plugin.getScanManager().ScanInfo.get(player.getUniqueId());
	    if (si != null && si.isRunning()) {
		if (args[0].equalsIgnoreCase("pause") || args[0].equalsIgnoreCase("p")) {
		    plugin.getActionBar().send(player, plugin.getIM(this, "paused"));
		    si.setRunning(false);
		    return true;
		} else if (args[0].equalsIgnoreCase("continue") || args[0].equalsIgnoreCase("c")) {
		    plugin.getActionBar().send(player, plugin.getIM(this, "continuing"));
		    si.setRunning(true);
		    // Resetting the start time makes the stats estimate measure elapsed time from this
		    // resume.
		    si.setStartTime();
		    plugin.getScanManager().start(si);
		    return true;
		} else if (args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("cancel")) {
		    plugin.info(this, player, "stoped");
		    si.setRunning(false);
		    // Clearing the region makes a later "stats" return false, while the found locations
		    // stay available to "info".
		    si.setRI(null);
		    return true;
		}
	    }

	    // Stops every player's running scan and notifies each owner; if none were running, the
	    // call falls through to filter parsing.
	    if (args[0].equalsIgnoreCase("stopall") || args[0].equalsIgnoreCase("cancelall")) {
		boolean stopped = false;
		for (Entry<UUID, ScanInfo> one : plugin.getScanManager().ScanInfo.entrySet()) {
		    si = one.getValue();
		    if (si.isRunning()) {
			plugin.info(this, si.getPlayer(), "stoped");
			si.setRunning(false);
			si.setRI(null);
			stopped = true;
		    }
		}
		if (stopped)
		    return true;
	    }

	}

	if (args.length >= 1) {
	    if (args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("i")) {

		boolean noResults = true;
		if (plugin.getScanManager().ScanInfo.containsKey(player.getUniqueId())) {

		    // A page number is read only when exactly two arguments are given; a non-integer
		    // aborts, and values below 1 are raised to 1.
		    Integer page = 1;
		    try {
			if (args.length == 2)
			    page = Integer.parseInt(args[1]);
		    } catch (NumberFormatException e) {
			plugin.sendMessage(sender, LC.info_UseInteger);
			return false;
		    }
		    page = page < 1 ? 1 : page;

		    HashMap<Integer, ArrayList<ScanResultLocations>> map = plugin.getScanManager().ScanInfo.get(player.getUniqueId()).getLocations();

		    // Results are grouped in lists under an Integer key that is printed as [amount], so
		    // the total is the sum of all list sizes.
		    Integer count = 0;
		    for (Entry<Integer, ArrayList<ScanResultLocations>> ss : map.entrySet()) {
			count += ss.getValue().size();
		    }

		    if (count > 0) {
			int perpage = 10;
			// A page past the end returns null without a message; with 25 results and 10 per page,
			// page 4 gives 30 >= 25, while page 3 shows entries 21 to 25.
			if ((page * perpage - perpage) >= count) {
			    return null;
			}
			PageInfo pi = new PageInfo(perpage, count, page);
			// For page 3 of 25 results, [current] is 30 - 9 = 21 and [until] is min(30, 25) = 25.
			plugin.info(this, player, "total", "[current]", page * perpage - (perpage - 1), "[until]", page * perpage > count ? count : page * perpage, "[total]", count);

			HashMap<Integer, ArrayList<ScanResultLocations>> msh = plugin.getSearchManager().sortByKey(map);

			// n numbers entries across all groups in the sorted order; entries numbered up to from
			// are skipped, and the loop stops once n passes to.
			int from = (page * perpage) - perpage;
			int n = 0;
			int to = from + perpage;
			for (Entry<Integer, ArrayList<ScanResultLocations>> ss : msh.entrySet()) {
			    for (final ScanResultLocations oneLoc : ss.getValue()) {
				n++;
				if (n <= from)
				    continue;
				if (n > to) {
				    // This break leaves only the inner loop; the check after the inner loop ends
				    // the outer one.
				    break;
				}
				Location loc = oneLoc.getLocation();
				// A missing location is shown as 0,0,0 in the scan's world so the line can still
				// be built.
				if (loc == null) {
				    loc = new Location(plugin.getScanManager().ScanInfo.get(player.getUniqueId()).getRI().getWorld(), 0D, 0D, 0D);
				}
				String out = plugin.getIM(this, "scanList");
				if (oneLoc.isChecked()) {
				    out = plugin.getIM(this, "scanListChecked");
				}
				try {
				    out = out.replace("[number]", String.valueOf(n)).
					replace("[place]", oneLoc.getScanPlace().getName().replace("[type]", oneLoc.getType().toLowerCase())).
					replace("[amount]", ss.getKey() + "").
					replace("[x]", String.valueOf(loc.getBlockX())).
					replace("[y]", String.valueOf(loc.getBlockY())).
					replace("[z]", String.valueOf(loc.getBlockZ()));
				} catch (Throwable e) {
				    out = out.replace("[number]", String.valueOf(n)).
					replace("[place]", "Unknown").
					replace("[amount]", "1").
					replace("[x]", "0").
					replace("[y]", "0").
					replace("[z]", "0");
				}

				out = ChatColor.translateAlternateColorCodes('&', out);

				final Location tpLoc = oneLoc.getTPLocation();
				// The page is copied into a final local so the click handlers can redisplay the
				// same page.
				final Integer page_ = page;

				RawMessage rm = new RawMessage();

				// The click marks the entry checked before redisplaying the page, so the refreshed
				// list shows it in the scanListChecked format, and then teleports the player.
				RawMessageCommand rc = new RawMessageCommand() {
				    @SuppressWarnings("deprecation")
				    @Override
				    public void run(CommandSender sender) {
					Location loc = tpLoc.clone();

					plugin.getScanManager().setCheckedPlace(player, oneLoc.getId());

					plugin.getCommandManager().performCMICommand(sender, scan.class, "i " + page_);

					if (!plugin.getTeleportations().teleport(sender, player, loc, true, Teleportations.TeleportType.TpPos))
					    return;

				    }
				};

				rm.add(out, plugin.getIM(this, "Teleport"), rc.getCommandToPerform());

				switch (oneLoc.getScanPlace()) {
				// The three entity-backed places share one Edit handler and then reach default's
				// break.
				case ENTITY:
				case MINECART_CHEST:
				case MINECART_HOPPER:
				    RawMessageCommand rcEdit = new RawMessageCommand() {

					@SuppressWarnings("deprecation")
					@Override
					public void run(CommandSender sender) {

					    Entity e = null;
					    // Without a stored UUID, or when no entity in that world has it any more,
					    // the click does nothing.
					    if (oneLoc.getUUID() != null) {
						for (Entity ee : oneLoc.getLocation().getWorld().getEntities()) {
						    if (ee.getUniqueId().equals(oneLoc.getUUID())) {
							e = ee;
							break;
						    }
						}
					    }

					    if (e == null)
						return;

					    CMIEntity ei = new CMIEntity(e);

					    Inventory inv = ei.getInventory();
					    if (inv != null) {
						player.openInventory(inv);
						plugin.getScanManager().setCheckedPlace(player, oneLoc.getId());
						plugin.getCommandManager().performCMICommand(sender, scan.class, "i " + page_);
					    }
					}

				    };
				    rm.add(plugin.getIM(this, "edit"), plugin.getIM(this, "edit"), rcEdit.getCommandToPerform());

				default:
				    break;
				}

				// Block-backed results get an Edit button when the block at the location is a
				// container that the scan manager accepts.
				if (plugin.getScanManager().isValidContainer(oneLoc.getLocation().getBlock())) {

				    RawMessageCommand rcBlockEdit = new RawMessageCommand() {
					@SuppressWarnings("deprecation")
					@Override
					public void run(CommandSender sender) {
					    Block m = oneLoc.getLocation().getBlock();

					    CMIBlock im = new CMIBlock(m);

					    Inventory inv = im.getInventory();
					    // Shulker boxes never open here, because their inventory is dropped before
					    // the null check.
					    if (CMIMaterial.isShulkerBox(m.getType())) {
						inv = null;
					    }
					    if (inv != null) {
						player.openInventory(inv);
						plugin.getScanManager().setCheckedPlace(player, oneLoc.getId());
						plugin.getCommandManager().performCMICommand(sender, scan.class, "i " + page_);
					    }
					}
				    };
				    rm.add(plugin.getIM(this, "edit"), plugin.getIM(this, "edit"), rcBlockEdit.getCommandToPerform());
				}

				// Each listed entry is sent as its own clickable message.
				rm.show(player);
			    }
			    if (n > to)
				break;
			}
			// The pagination footer points back to "cmi scan info" for its page links.
			plugin.ShowPagination(sender, pi, "cmi scan info");

			noResults = false;
		    }
		}

		if (noResults) {
		    plugin.info(this, player, "NoInfo");
		}
		return true;
	    }

	    if (args[0].equalsIgnoreCase("stats")) {

		// stats accepts no extra arguments.
		if (args.length > 1)
		    return false;

		ScanInfo si = plugin.getScanManager().ScanInfo.get(player.getUniqueId());
		if (si == null) {
		    plugin.info(this, player, "NoInfo");
		    return true;
		}

		// A stopped scan has no region, so stats gives up here.
		WorldInfo ri = si.getRI();
		if (ri == null) {
		    return false;
		}

		// Worked example: 200 of 1000 chunks checked after 40000 ms gives 200 ms per chunk and
		// (1000 - 200) * 200 = 160000 ms left. With nothing checked, divideBy is 1, which is also
		// what [checked] shows.
		double checkedChunks = ri.getLastChecked();

		double totalChunks = ri.getTotalChunks();
		double divideBy = checkedChunks == 0 ? 1 : checkedChunks;

		long millsPerChunk = (long) ((System.currentTimeMillis() - si.getStartTime()) / divideBy);

		long time = (long) ((totalChunks - divideBy) * millsPerChunk);

		si.setShowInfo(System.currentTimeMillis());

		for (String one : plugin.getIML(this, "Stats")) {
		    // The item list is rebuilt for each template line; a data value of -1 omits the
		    // suffix, so material X with data 3 renders as "X:3, ".
		    String itemsInfo = "";
		    for (itemInfo ii : si.getItemInfo()) {
			itemsInfo += (ii.getMat() == null ? "-" : ii.getMat()) + (ii.getData() == -1 ? "" : ":" + ii.getData()) + ", ";
		    }
		    one = one.replace("[checked]", String.valueOf(divideBy))
			.replace("[total]", String.valueOf(totalChunks))
			.replace("[range]", ri.getRange() == null ? "G" : ri.getRange() + "")
			.replace("[scanspeed]", String.valueOf(si.getSpeed()))
			.replace("[autospeed]", String.valueOf(si.isAutoSpeed()))
			.replace("[world]", ri.getWorld().getName())
			.replace("[found]", String.valueOf(si.getFound()))
			.replace("[time]", plugin.getTimeManager().to24hourShort(time))
			.replace("[id]", itemsInfo)
			.replace("[qty]", String.valueOf(si.getAmount() == -1 ? 1 : si.getAmount()))
			.replace("[name]", String.valueOf(si.getName() == null ? "-" : si.getName()))
			.replace("[lore]", String.valueOf(si.getLore() == null ? "-" : si.getLore()));

		    player.sendMessage(one);
		}
		return true;
	    }
	}

	if (args.length == 2) {

	    final ScanInfo si = plugin.getScanManager().ScanInfo.get(player.getUniqueId());

	    // Without the speed permission, this input falls past the other settings into filter
	    // parsing.
	    if (args[0].equalsIgnoreCase("speed") && PermissionsManager.CMIPerm.command_scan_speed.hasPermission(player, true)) {
		int speed = 16;
		try {
		    speed = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
		    sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
		    return false;
		}
		if (si != null) {
		    // The number is parsed even without a scan, but only applied when one exists; it is
		    // clamped to 1..100, so 250 becomes 100 and 0 becomes 1.
		    speed = speed < 1 ? 1 : speed > 100 ? 100 : speed;
		    si.setSpeed(speed);
		    plugin.info(this, player, "speedChange", "[amount]", speed);
		}
		return true;
	    } else if (args[0].equalsIgnoreCase("autospeed")) {
		boolean state = true;
		try {
		    // parseBoolean gives true only for "true" in any case; any other text sets false.
		    state = Boolean.parseBoolean(args[1]);
		} catch (Exception e) {
		    plugin.sendMessage(sender, LC.info_UseBoolean);
		    return false;
		}
		if (si != null) {
		    si.setAutoSpeed(state);
		    plugin.info(this, player, "autospeedChange", "[state]", state);
		}
		return true;
	    } else if (args[0].equalsIgnoreCase("messages")) {
		boolean state = true;
		try {
		    state = Boolean.parseBoolean(args[1]);
		} catch (Exception e) {
		    plugin.sendMessage(sender, LC.info_UseBoolean);
		    return false;
		}
		if (si != null) {
		    si.setMessages(state);
		    plugin.info(this, player, "messagesChange", "[state]", state);
		}
		return true;
	    }

	}

	// The start path uses a fresh ScanInfo; the range starts from the configured default, and null
	// means the entire map.
	final ScanInfo si = new ScanInfo();
	Integer range = plugin.getConfigManager().DefaultRange;

	if (args.length >= 1) {
	    int c = 0;
	    // c is the index of the current token, so a keyword's value is args[c + 1]. Values also
	    // pass through the switch, so in "n q 5" the name becomes "q" and then q sets the quantity
	    // to 5.
	    for (String one : args) {
		switch (one.toLowerCase()) {
		case "id":
		    if (c + 1 < args.length) {
			List<String> ids = new ArrayList<String>();
			// Comma-separated ids are looked up one by one, so "id stone,dirt" adds two entries;
			// ids that resolve to NONE are dropped without notice.
			if (args[c + 1].contains(",")) {
			    ids.addAll(Arrays.asList(args[c + 1].split(",")));
			} else {
			    ids.add(args[c + 1]);
			}

			for (String id : ids) {
			    itemInfo ii = plugin.getUtilManager().getItemInfo(id);
			    if (ii.getMat() != CMIMaterial.NONE)
				si.addItemInfo(ii);
			}
		    }
		    break;
		case "h":
		case "hand":
		    // Uses the held item's material and data, its lowercased, colour-stripped display name
		    // and first lore line, and only the first enchantment from the item's map.
		    ItemStack item_ = plugin.getNMS().getItemInMainHand(player);
		    if (item_ == null || item_.getType() == Material.AIR) {
			plugin.info(this, player, "holdItem");
			return true;
		    }
		    int d = plugin.getUtilManager().getItemData(item_);
		    si.addItemInfo(new itemInfo(CMIMaterial.get(item_), d));
		    if (item_.hasItemMeta()) {
			if (item_.getItemMeta().hasDisplayName()) {
			    si.setName(Util.CMIChatColor.stripColor(item_.getItemMeta().getDisplayName().toLowerCase()));
			}
			if (item_.getItemMeta().hasLore()) {
			    si.setLore(Util.CMIChatColor.stripColor(item_.getItemMeta().getLore().get(0).toLowerCase()));
			}
		    }
		    if (item_.getEnchantments().size() > 0) {
			si.setEnchant(item_.getEnchantments().entrySet().iterator().next().getKey());
			si.setEnchantLvl(item_.getEnchantments().entrySet().iterator().next().getValue());
		    }
		    break;
		case "q":
		case "qty":
		    if (c + 1 < args.length) {
			int amount = -1;
			try {
			    amount = Integer.parseInt(args[c + 1]);
			} catch (NumberFormatException e) {
			    sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
			    return false;
			}
			// An explicit quantity below 1 becomes 1; this differs from the default -1, which the
			// start check treats as no quantity filter.
			amount = amount < 1 ? 1 : amount;
			si.setAmount(amount);
		    }
		    break;
		case "range":
		case "r":
		    if (c + 1 < args.length) {
			// "g" clears the range for a whole-map scan; this break leaves the switch.
			if (args[c + 1].equalsIgnoreCase("g")) {
			    range = null;
			    break;
			}
			try {
			    range = Integer.parseInt(args[c + 1]);
			} catch (NumberFormatException e) {
			    sender.sendMessage(plugin.getLM().getMessage("info.UseInteger"));
			    return false;
			}
		    }
		    break;
		case "name":
		case "n":
		    if (c + 1 < args.length) {
			item_ = null;
			// Underscores become spaces and the text is lowercased, so "Magic_Sword" becomes
			// "magic sword"; lore below keeps its case.
			si.setName(args[c + 1].replace("_", " ").toLowerCase());
		    }
		    break;
		case "lore":
		case "l":
		    if (c + 1 < args.length) {
			item_ = null;
			si.setLore(args[c + 1].replace("_", " "));
		    }
		    break;
		case "purge":
		    // Purging is rejected and the whole command stops unless ScanPurge is enabled in
		    // config.
		    if (!plugin.getConfigManager().ScanPurge) {
			plugin.sendMessage(player, LC.info_PurgeNotEnabled);
			return true;
		    }
		    si.setPurge(true);
		    break;

		case "oversize":
		    si.setOversize(true);
		    break;
		case "enchantlvl":
		case "elvl":
		    if (c + 1 < args.length) {
			int lvl = -1;
			try {
			    lvl = Integer.parseInt(args[c + 1]);
			} catch (NumberFormatException e) {
			    // A non-integer minimum enchant level aborts without a message.
			    return false;
			}
			si.setEnchantLvl(lvl);
		    }
		    break;
		case "e":
		case "enchant":
		    if (c + 1 < args.length) {
			// A number sets only the minimum level. Otherwise "sharpness:3" sets both enchant and
			// level 3; plain "sharpness" fails on index 1, which is swallowed, so the level is
			// left as it was.
			int lvl = 1;
			try {
			    lvl = Integer.parseInt(args[c + 1]);
			    si.setEnchantLvl(lvl);
			} catch (NumberFormatException e) {
			    // Not a number, so treat it as an enchant name with an optional ":level" suffix
			    Enchantment ec = CMIEnchantment.getByName(args[c + 1].split(":")[0]);
			    // An unknown enchantment name ends the command with the usage text.
			    if (ec == null) {
				plugin.sendMessage(sender, LC.info_UseInteger);
				plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
				return true;
			    }
			    try {
				lvl = Integer.parseInt(args[c + 1].split(":")[1]);
				si.setEnchantLvl(lvl);
			    } catch (Exception | Error e1) {
			    }

			    si.setEnchant(ec);
			}
		    }
		    break;
		}
		c++;
	    }
	}

	// The player's chunk is captured now, on the main thread, and the range is copied to a final
	// for use in the tasks below.
	final Chunk mainChunk = player.getLocation().getChunk();

	final Integer scanRange = range;

	Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {

	    @Override
	    public void run() {

		// World chunk info is loaded off the main thread only when none is cached and the scan is
		// whole-map or wider than 1000 chunks.
		if (plugin.getRegionManager().getWorldInfoFromWorld(player.getWorld()) == null && (scanRange == null || scanRange > 1000)) {
		    plugin.getActionBar().send(player, plugin.getIM("scan", "loadingChunkInfo"));
		    plugin.getRegionManager().loadWorldChunksInfo(player.getWorld());
		}

		// The region is built back on the main thread, centred on the chunk captured earlier.
		Bukkit.getScheduler().runTask(plugin, new Runnable() {

		    @Override
		    public void run() {
			WorldInfo ri = plugin.getRegionManager().getWorldInfoInRange(player.getWorld(), new CMIRegion(mainChunk), scanRange);

			// Without region info, the player is told chunks are loading and no scan is
			// registered.
			if (ri == null) {
			    plugin.sendMessage(player, LC.info_ChunksLoading);
			    return;
			}

			if (scanRange != null) {
			    ri.setRange(scanRange);
			}

			si.setRI(ri);

			// Without any filter, only usage is shown and this ScanInfo is discarded; oversize
			// alone counts as a filter, while purge alone does not.
			if (si.getItemInfo().isEmpty() && si.getName() == null && si.getLore() == null && si.getAmount() == -1 && si.getEnchantLvl() == -1 && si.getEnchant() == null && !si.isOversize()) {
			    plugin.getCommandManager().sendUsage(sender, scan.this.getClass().getSimpleName());
			    return;
			}

			plugin.getActionBar().send(player, plugin.getIM("scan", "startScanning", "[amount]", ri.getTotalChunks()));
			si.setPlayer(player);
			si.setStartTime();
			si.setRunning(true);
			si.setShowInfo(System.currentTimeMillis());
			// An earlier scan by the same player has its scheduled task cancelled before being
			// replaced, so the map holds one scan per player.
			if (plugin.getScanManager().ScanInfo.containsKey(player.getUniqueId()))
			    Bukkit.getServer().getScheduler().cancelTask(plugin.getScanManager().ScanInfo.get(player.getUniqueId()).getScheduleId());
			plugin.getScanManager().ScanInfo.put(player.getUniqueId(), si);
			plugin.getScanManager().start(si);
			// Dropping the cached world info means the next large or whole-map scan of this world
			// loads it again.
			plugin.getRegionManager().removeWorldInfo(player.getWorld());
		    }
		});
	    }
	});

	return true;
    }
}
