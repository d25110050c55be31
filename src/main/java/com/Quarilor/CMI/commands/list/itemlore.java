/*
 * Sets, inserts or removes one lore line on the item in a player's main hand, either the sender's
 * own item or another player's item named by a leading -p: argument. perform reads the line number
 * and target from the arguments and joins the remaining words into text. It then checks the line
 * range, permission, held item and blacklist before rebuilding the lore list. The words remove and
 * insert act as keywords, and any other text replaces the line.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class itemlore implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "&eYou have changed lore line to '&r&5[loreLine]&e' for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("noitem", "&cNot holding any item in hand.");
	c.get("removed", "&eItem lore line &6[line] &ewas removed for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("inserted", "&eItem lore line &6[line] &ewas inserted for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("maxLines", "&eThere is only &6[lines] &elines of lore.");
	c.get("blocked", "&eThis item is blocked from re-loring.");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eChange items lore", args = "(-p:[playerName]) [linenumber] [remove/insert/ new lore line]", tab = {
	"-p:", "loreLine", "currentItemLore" }, explanation = {}, regVar = -100, consoleVar = -100, alias = true, customAlias = "!ilore", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	int line = -1;

	String targetPName = null;

	int leadingArgs = 0;

	int count = 0;

	// The first argument that parses as an integer becomes the line number. A "-p:" token counts
	// only as the very first argument. leadingArgs counts the leading arguments dropped before the
	// lore text.
	for (String one : args) {

	    count++;

	    if (line == -1) {
		try {
		    // Later numeric words are not parsed here, so they stay in the text.
		    line = Integer.parseInt(one);
		    ++leadingArgs;
		    continue;
		} catch (NumberFormatException e) {}
	    }

	    if (one.startsWith("-p:")) {
		if (line == -1 && count == 1) {
		    leadingArgs++;
		    targetPName = one.replace("-p:", "");
		}
	    }
	}

	Player otherPlayer = plugin.getTarget(sender, targetPName, this);

	if (otherPlayer == null && sender instanceof Player) {
	    leadingArgs--;
	    otherPlayer = (Player) sender;
	}

	// Null here means getTarget found nobody and the sender is not a Player, such as the console.
	if (otherPlayer == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	List<String> seg = Arrays.asList(Arrays.copyOfRange(args, leadingArgs, args.length));

	StringBuilder msg = new StringBuilder();

	int i = 0;

	for (String st : seg) {
	    ++i;
	    msg.append(st);
	    if (i != seg.size() ? true : false)
		msg.append(" ");
	}

	if (line == -1)
	    line = 1;

	// Lines outside 1 to 20 return false, while the refusals below return null instead.
	if (line < 1 || line > 20)
	    return false;

	// Acting on another player, matched by name ignoring case, needs the others permission.
	if (!otherPlayer.getName().equalsIgnoreCase(sender.getName()) && !PermissionsManager.CMIPerm.command_$1_others.hasPermission(sender, true, this.getClass().getSimpleName()))
	    return null;

	// The remove and insert checks below compare this translated text, ignoring case.
	String newLore = ChatColor.translateAlternateColorCodes('&', msg.toString());

	ItemStack item = plugin.getNMS().getItemInMainHand(otherPlayer);

	if (item == null || item.getType().equals(Material.AIR)) {
	    plugin.info(this, sender, "noitem");
	    return null;
	}

	if (plugin.getConfigManager().getItemLoreTypeBlackList().contains(item.getType())) {
	    plugin.info(this, sender, "blocked");
	    return null;
	}

	ItemMeta meta = null;

	if (item.hasItemMeta()) {
	    meta = item.getItemMeta();
	} else {
	    // Items without meta borrow an empty meta from a stone stack, which setItemMeta applies to
	    // the held item at the end.
	    meta = new ItemStack(Material.STONE).getItemMeta();
	}

	List<String> old = new ArrayList<String>();

	List<String> nlore = new ArrayList<String>();

	if (meta.hasLore()) {
	    old = meta.getLore();
	}

	// The remove branch runs only when the item already has lore.
	if (!meta.hasLore() || !newLore.equalsIgnoreCase("remove")) {
	    if (newLore.equalsIgnoreCase("insert")) {
		nlore = old;
		if (nlore.size() < (line - 1)) {
		    for (int m = 0, n = (line - 1) - nlore.size(); m <= n; m++) {
			nlore.add("");
		    }
		}
		nlore.add(line - 1, "");
	    } else {
		if (old.size() >= line) {
		    for (int i1 = 0; i1 < old.size(); i1++) {
			if (i1 == line - 1) {
			    nlore.add(newLore);
			} else {
			    nlore.add(old.get(i1));
			}
		    }
		} else {
		    for (int i1 = 0; i1 < line; i1++) {
			if (i1 == line - 1) {
			    nlore.add(newLore);
			} else {
			    if (i1 < old.size())
				nlore.add(old.get(i1));
			    else
				nlore.add("");
			}
		    }
		}
	    }
	} else {
	    // Removing a line that does not exist reports the current line count and changes nothing.
	    if (old.size() < line) {
		plugin.info(this, sender, "maxLines", "[lines]", old.size());
		return null;
	    }
	    old.remove(line - 1);
	    nlore = old;
	}

	meta.setLore(nlore);

	item.setItemMeta(meta);

	// Offline holders get their player data saved instead of an inventory refresh.
	if (otherPlayer.isOnline()) {
	    otherPlayer.updateInventory();
	}

	if (!otherPlayer.isOnline()) {
	    otherPlayer.saveData();
	}

	Snd snd = new Snd().setSender(sender).setTarget(otherPlayer);

	// Only the plain-text case also fills [loreLine], using the translated text.
	if (newLore.equalsIgnoreCase("remove"))
	    plugin.info(this, sender, "removed", "[line]", line, snd);
	else if (newLore.equalsIgnoreCase("insert"))
	    plugin.info(this, sender, "inserted", "[line]", line, snd);
	else
	    plugin.info(this, sender, "feedback", "[line]", line, "[loreLine]", newLore, snd);

	return true;

    }

}
