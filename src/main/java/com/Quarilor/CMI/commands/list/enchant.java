/*
 * Adds, replaces, removes or clears enchantments on the item a player holds; with no arguments it
 * lists the enchantments that fit the sender's main-hand item. perform reads arguments in any
 * order into flags, an enchantment, a level and a player name. It then checks, in this order, the
 * level cap, the per-enchantment permission, the permission-based level limit, the -i item match,
 * enchantment validity and an empty hand, before it changes the item. Books are turned into
 * enchanted books and hold stored enchantments, while other items get unsafe enchantments. Results
 * go to the sender, and to the target with -inform.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.Enchants.CMIEnchantment;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class enchant implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("feedback", "&eYou have enchanted item with &3[enchant]:[level]&e enchantment for &3[playerDisplayName]&e (&3[offon]&e).");
	cfg.get("removed", "&eYou have removed &3[enchant] &eenchanted from item for &3[playerDisplayName]&e (&3[offon]&e).");
	cfg.get("cleared", "&eCleared &3ALL &eenchantments from item for &3[playerDisplayName]&e (&3[offon]&e).");
	cfg.get("noitem", "&cNot holding any item in hand.");
	cfg.get("invalidEnchant", "&cYou dont have permission to enchant item with invalid enchantment");
	cfg.get("clearedInvalid", "&eRemoved &6[amount] &einvalid enchantments from item");
	cfg.get("inccorectId", "&eIncorrect enchant name or id.");
	cfg.get("wrongItem", "&eWrong item in your hand");
	cfg.get("enchantlimit", "&cYou dont have access to this enchantment");
	cfg.get("levellimit", "&cLevel is too high, max allowed is &e[level].");
	cfg.get("posible", "&ePossible enchants: ");
	cfg.get("posibleList", "&6[enchant]");
    }

    @Override
    @CAnnotation(info = "&eEnchant items", args = "(playerName) [enchant] [level] (-o) (-onlyvalid) (-keeponlyvalid) (-inform) (-s) (-i:[itemName(:data)])", tab = {
	"playername%%enchant", "enchant%%maxenchantlevel", "maxenchantlevel" }, explanation = "-o will take item from offhand", regVar = { 0, 1, 2, 3, 4, 5, 6, 7 }, consoleVar = {
	    2, 3, 4, 5, 6, 7 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String playerName = null;
	int clear = 0;

	Enchantment enchant = null;
	int level = -1;
	int offhand = 0;

	int onlyValid = 0;
	int keepOnlyValid = 0;
	int inform = 0;
	int silent = 0;

	CMIItemStack citem = null;

	// With no arguments only the sender's own main hand is read.
	if (args.length == 0) {
	    Player p = (Player) sender;
	    ItemStack hand = plugin.getNMS().getItemInMainHand(p);

	    if (hand != null && hand.getType() != Material.AIR) {
		Set<Enchantment> pe = new HashSet<>();

		// Keeps enabled enchantments that the held item accepts; being a HashSet, the listing
		// order is not fixed.
		for (Enchantment en : CMIEnchantment.values()) {
		    if (!CMIEnchantment.isEnabled(en))
			continue;
		    if (!en.canEnchantItem(hand))
			continue;
		    pe.add(en);
		}

		RawMessage rm = new RawMessage();
		rm.add(plugin.getIM(this, "posible"));

		// Becomes non-empty after the first entry, so later entries get a separator
		String sep = "";
		for (Enchantment one : pe) {
		    String x = CMIEnchantment.getName(one);
		    // Unnamed enchantments are skipped before the separator is added, so no stray comma
		    // appears.
		    if (x == null)
			continue;
		    if (!sep.isEmpty())
			rm.add(", ");

		    // Each entry carries the command text "/cmi enchant <name> <max level>".
		    rm.add(plugin.getIM(this, "posibleList", "[enchant]", CMIEnchantment.getName(one)),
			plugin.getIM(this, "posibleList", "[enchant]", CMIEnchantment.getName(one)), null, "/cmi enchant " + CMIEnchantment.getName(one) + " " + plugin.getEnchantManager()
			    .getMaxLevel(one));
		    sep = "s";
		}
		rm.show(p);
		return true;
	    }
	    return false;
	}

	// -s only takes effect if the sender holds the silent permission.
	for (String one : args) {

	    if (one.equalsIgnoreCase("-o")) {
		offhand = 1;
	    } else if (one.equalsIgnoreCase("-onlyvalid")) {
		onlyValid = 1;
	    } else if (one.equalsIgnoreCase("-keeponlyvalid")) {
		keepOnlyValid = 1;
	    } else if (one.startsWith("-i:")) {
		// The item name after "-i:" is checked against the held item later; a mismatch aborts with
		// wrongItem.
		citem = plugin.getItemManager().getItem(one.substring("-i:".length()));
	    } else if (one.equalsIgnoreCase("-inform")) {
		inform = 1;
	    } else if (one.equalsIgnoreCase("-s")) {
		if (CMIPerm.command_silent.hasPermission(sender)) {
		    silent = 1;
		}
	    } else if (one.equalsIgnoreCase("clear")) {
		clear = 1;
	    } else {
		// A disabled enchantment counts as not found, so its token falls through to the level and
		// player name checks.
		if (enchant == null) {
		    enchant = CMIEnchantment.get(one);
		    if (enchant != null && !CMIEnchantment.isEnabled(enchant))
			enchant = null;
		    if (enchant != null) {
			continue;
		    }
		}
		// The first integer is the level. Any other token becomes playerName, with later ones
		// overwriting earlier ones: "alex sharpness 5" gives player alex and level 5.
		if (level == -1) {
		    try {
			level = Integer.parseInt(one);
			continue;
		    } catch (NumberFormatException ex) {
		    }
		}
		playerName = one;
	    }
	}

	// Level defaults to 1; an explicit 0 is kept and means remove that enchantment.
	if (level == -1)
	    level = 1;

	// clear and -keeponlyvalid work without an enchantment.
	if (enchant == null && clear == 0 && keepOnlyValid == 0) {
	    plugin.info(this, sender, "inccorectId");
	    return null;
	}

	Player p = plugin.getTarget(sender, playerName, this);

	if (p == null)
	    return null;

	// Levels above the enchant manager's maximum are refused unless the sender has the bypass
	// permission; this path returns true, while the later refusals return null.
	if (clear == 0 && enchant != null && plugin.getEnchantManager().getMaxLevel(enchant) < level && !CMIPerm.command_enchant_bypasslimit.hasPermission(sender)) {

	    if (silent == 0)
		plugin.info(this, sender, "levellimit", "[level]", plugin.getEnchantManager().getMaxLevel(enchant));

	    if (inform != 0 && !sender.getName().equals(p.getName()) && p.isOnline()) {
		plugin.info(this, p, "levellimit", "[level]", plugin.getEnchantManager().getMaxLevel(enchant));
	    }
	    return true;
	}

	// The permission node uses the enchantment name with underscores removed.
	if (clear == 0 && enchant != null && plugin.getEnchantManager().isRequireSpecificPermission() && !CMIPerm.enchantments_$1.hasPermission(sender, CMIEnchantment.getName(enchant)
	    .replace("_", ""))) {
	    plugin.info(this, sender, "enchantlimit");
	    return null;
	}

	// Applies only to player senders. With no permission value the limit is 1, so a max value of 3
	// refuses level 5 and reports 3.
	if (clear == 0 && enchant != null && plugin.getEnchantManager().isPermissionLevelLimit() && sender instanceof Player) {
	    Double levelLimit = plugin.getPermissionsManager().getPermissionInfo((Player) sender, CMIPerm.enchantments_$1_$2.getPermission(CMIEnchantment.getName(enchant)
		.replace("_", ""), "")).getMaxValue();

	    if (levelLimit == null)
		levelLimit = 1D;

	    if (levelLimit < level) {
		plugin.info(this, sender, "levellimit", "[level]", levelLimit.intValue());
		return null;
	    }
	}

	ItemStack hand = plugin.getNMS().getItemInMainHand(p);

	// -o swaps the main hand for the offhand item.
	if (offhand != 0) {
	    hand = plugin.getRef().getItemInOffHand(p);
	}

	// citem2 supplies the list of enchantments valid for the held item.
	CMIItemStack citem2 = plugin.getItemManager().getItem(hand);

	if (citem != null && !citem.isSimilar(hand)) {
	    if (silent == 0)
		plugin.info(this, sender, "wrongItem");
	    if (inform != 0 && !sender.getName().equals(p.getName()) && p.isOnline()) {
		plugin.info(this, p, "wrongItem");
	    }
	    return null;
	}

	// An enchantment invalid for this item is refused when -onlyvalid is given or the sender lacks
	// the bypass permission.
	if (enchant != null && !citem2.getValidEnchants().contains(enchant) && (onlyValid != 0 || !CMIPerm.command_enchant_bypassinvalid.hasPermission(sender))) {
	    if (silent == 0)
		plugin.info(this, sender, "invalidEnchant");
	    if (inform != 0 && !sender.getName().equals(p.getName()) && p.isOnline()) {
		plugin.info(this, p, "invalidEnchant");
	    }
	    return null;
	}

	if (hand == null || hand.getType() == Material.AIR) {
	    if (silent == 0)
		plugin.info(this, sender, "noitem");
	    if (inform != 0 && !sender.getName().equals(p.getName()) && p.isOnline()) {
		plugin.info(this, p, "noitem");
	    }
	    return false;
	}

	int removedEnchants = 0;
	if (keepOnlyValid != 0) {
	    // Loops over a HashMap copy so enchantments can be removed from the item during the loop;
	    // removedEnchants counts them for the clearedInvalid message.
	    Map<Enchantment, Integer> enchants = new HashMap<Enchantment, Integer>(hand.getEnchantments());
	    for (Entry<Enchantment, Integer> entr : enchants.entrySet()) {

		if (!citem2.getValidEnchants().contains(entr.getKey())) {
		    hand.removeEnchantment(entr.getKey());
		    removedEnchants++;
		}
	    }
	} else {
	    // A plain book becomes an enchanted book so that it takes the stored-enchantment path
	    // below.
	    if (hand.getType() == Material.BOOK)
		hand.setType(Material.ENCHANTED_BOOK);
	    if (hand.getType() == Material.ENCHANTED_BOOK) {
		EnchantmentStorageMeta em = (EnchantmentStorageMeta) hand.getItemMeta();
		if (clear != 0) {
		    for (Entry<Enchantment, Integer> ench : em.getStoredEnchants().entrySet()) {
			em.removeStoredEnchant(ench.getKey());
		    }
		    hand.setItemMeta(em);
		} else {
		    // Removing first makes the new level replace an existing one; the true argument lets
		    // the level go past the normal maximum.
		    em.removeStoredEnchant(enchant);
		    if (level != 0) {
			em.addStoredEnchant(enchant, level, true);
		    }
		    hand.setItemMeta(em);
		}
	    } else if (clear != 0) {
		for (Entry<Enchantment, Integer> ench : hand.getEnchantments().entrySet()) {
		    hand.removeEnchantment(ench.getKey());
		}
	    } else {
		hand.removeEnchantment(enchant);
		if (level != 0) {
		    // addUnsafeEnchantment skips the level and item-type checks made by the safe variant.
		    hand.addUnsafeEnchantment(enchant, level);
		}
	    }
	}

	// Offline targets have their data saved; online ones get their inventory view refreshed.
	if (!p.isOnline()) {
	    p.saveData();
	} else {
	    p.updateInventory();
	}

	// enchant is null when only clear or -keeponlyvalid was given, so the name may be absent.
	String enchantName = CMIEnchantment.getName(enchant);
	if (enchantName != null) {
	    enchantName = enchantName.replace("_", " ");
	}

	Snd snd = new Snd().setSender(sender).setTarget(p);

	// clear sends cleared. Level 0 sends removed. Otherwise -keeponlyvalid, whose level defaults
	// to 1, sends clearedInvalid with the count, and a normal enchant sends feedback.
	if (silent == 0) {
	    if (clear == 0) {
		if (level > 0) {
		    if (keepOnlyValid != 0) {
			plugin.info(this, sender, "clearedInvalid", "[amount]", removedEnchants, snd);
		    } else
			plugin.info(this, sender, "feedback", "[enchant]", enchantName, "[level]", level, snd);
		} else
		    plugin.info(this, sender, "removed", "[enchant]", enchantName, snd);
	    } else
		plugin.info(this, sender, "cleared", snd);
	}

	// The target is told only when it differs from the sender and is online.
	if (inform != 0 && !sender.getName().equals(p.getName()) && p.isOnline()) {
	    if (clear == 0) {
		if (level > 0) {
		    if (keepOnlyValid != 0) {
			plugin.info(this, p, "clearedInvalid", "[amount]", removedEnchants, snd);
		    } else
			plugin.info(this, p, "feedback", "[enchant]", enchantName, "[level]", level, snd);
		} else
		    plugin.info(this, p, "removed", "[enchant]", enchantName, snd);
	    } else
		plugin.info(this, p, "cleared", snd);
	}
	return true;
    }
}
