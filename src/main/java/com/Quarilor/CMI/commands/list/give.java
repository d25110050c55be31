/*
 * Handles a give command that builds an item from command arguments and adds it to a target
 * player's inventory; getExtra registers the message templates that perform later sends through
 * plugin.info. perform first rewrites every argument in place by expanding %date/...% and
 * %rand/lo-hi% tokens. It then reads arguments left to right as target, item, amount, data value,
 * keyword options and a trailing NBT tag. After resolving the target and checking amount limits,
 * it resolves placeholders, applies the collected properties to the CMIItemStack, adds it to the
 * inventory and saves the player.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Attributes.AttSlot;
import com.Quarilor.CMI.Modules.Attributes.Attribute;
import com.Quarilor.CMI.Modules.Attributes.AttributeType;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.Enchants.CMIEnchantment;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

public class give implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {

	// Bracketed names such as [amount] and [max] are the keys that the plugin.info calls in
	// perform fill with values.
	c.get("feedback", "&6Giving &e[amount] &6of &e[itemname] &6(&e[customitemname]&6) to &e[playerDisplayName]");
	c.get("maxLimit", "&cYou can't give more than &7[max] &citems in one go");
	c.get("notItem", "&cWe can't give you this, its not an item");
	c.get("maxLimitResize", "&cYou can't give more than &7[max]. &cResizing to limit.");
    }

    @Override
    @CAnnotation(info = "&eGive item to player", args = "(playerName) [itemname] (amount)", tab = { "playername%%itemname", "itemname" },
	explanation = { "Name and lore supports placeholders", "Example: /give stone", "/give Quarilor stone 5 n Stonehenge",
	"/give stick e knockback:1", "/give Quarilor sponge l Got_item_on:_%date/YY/MM/dd-HH:mm:ss%", "/cmi give Quarilor sponge 1 e Knockback:%rand/1-5%",
	"/cmi give Quarilor sponge %rand/1-10%", "/give sponge a maxhealth:5:mainhand", "/give diamond_sword unbreakable", "/give mob_spawner:creeper",
	"/give minecraft:diamond_helmet 1 0 {ench:[{id:0,lvl:100},{id:2,lvl:100},{id:34,lvl:100}]}" }, regVar = -100, consoleVar = -100, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	CMIItemStack is = null;
	boolean silent = false;
	String lores = null;
	String displayname = null;
	List<String> lore = new ArrayList<String>();
	HashMap<Enchantment, Integer> enchants = new HashMap<Enchantment, Integer>();
	String name = null;
	Player targetPlayer = null;
	String nbtTag = null;

	Boolean unbreakable = null;
	List<Attribute> att = new ArrayList<Attribute>();

	for (int i = 0; i < args.length; i++) {
	    // The non-greedy group lets one argument hold several date tokens. An invalid pattern
	    // makes SimpleDateFormat throw, and the catch leaves that token as typed.
	    Matcher matcher = Pattern.compile("\\%date/(.*?)\\%").matcher(args[i]);
	    while (matcher.find()) {

		try {
		    SimpleDateFormat formatter = new SimpleDateFormat(matcher.group(1));

		    Date date = Calendar.getInstance().getTime();
		    String r = formatter.format(date);

		    args[i] = args[i].replace("%date/" + matcher.group(1) + "%", r);
		} catch (Exception e) {
		}
	    }
	}

	for (int i = 0; i < args.length; i++) {
	    // Example: %rand/1-5% gives a=1, b=6, so nextInt(5)+1 picks 1..5 and is written as a whole
	    // number. Example: %rand/0.5-2.5% scales by t=10 (taken from the lower bound's decimals
	    // only) to a=5, b=26, picks 5..25 and divides back to 0.5..2.5, shown with one decimal.
	    Matcher matcher = Pattern.compile("\\%rand/(.*?)\\%").matcher(args[i]);
	    while (matcher.find()) {
		// Tokens without a dash are left untouched. A missing bound or non-numeric value throws
		// and is ignored by the catch.
		if (!matcher.group(1).contains("-"))
		    continue;

		Random generator = new Random(System.nanoTime());

		try {

		    String aa = matcher.group(1).split("-")[0];
		    String bb = matcher.group(1).split("-")[1];

		    double t = 1;
		    if (aa.contains(".")) {
			t = Math.pow(10, aa.split("\\.")[1].length());
		    }

		    int a = (int) (Double.parseDouble(aa) * t);
		    int b = (int) (Double.parseDouble(bb) * t) + 1;

		    // A lower bound above the upper bound leaves the token unexpanded.
		    if (a >= b)
			continue;
		    double r = ((generator.nextInt(b - a) + a) / t);

		    DecimalFormat df = new DecimalFormat("#0.0");

		    // Whole results such as 3.0 are written as "3", so a random amount can still parse as
		    // an integer below.
		    if (r - (int) r > 0d) {
			args[i] = args[i].replace("%rand/" + matcher.group(1) + "%", "" + df.format(r));
		    } else
			args[i] = args[i].replace("%rand/" + matcher.group(1) + "%", "" + (int) r);

		} catch (Exception e) {
		}

	    }
	}

	for (int i = 0; i < args.length; i++) {
	    // Everything from the first argument starting with "{" is joined with single spaces into
	    // the NBT tag and parsing stops there. Later keywords are therefore never read.
	    if (args[i].startsWith("{")) {
		nbtTag = "";
		for (int ii = i; ii < args.length; ii++) {
		    if (!nbtTag.isEmpty())
			nbtTag += " ";
		    nbtTag += args[ii];
		}
		break;
	    }

	    Player selection = null;

	    // Only the first argument that resolves to an online player is taken as the target. The
	    // player's real name is stored instead of the typed text.
	    if (name == null && (selection = Bukkit.getPlayer(args[i])) != null) {
		name = selection.getName();
		continue;
	    }
	    // The first argument the item manager recognises becomes the item. Later arguments are not
	    // tried as items.
	    if (is == null) {
		is = plugin.getItemManager().getItem(args[i]);
		if (is != null)
		    continue;
	    }
	    // The first integer after the item is the amount, and lores records it so that a second
	    // integer is read as the data value instead.
	    if (is != null && lores == null) {
		try {
		    is.setAmount(Integer.parseInt(args[i]));
		    lores = String.valueOf(is.getAmount());
		    continue;
		} catch (NumberFormatException e) {
		}
	    }
	    if (is != null && is.getAmount() != 0) {
		try {
		    is.setData((short) Integer.parseInt(args[i]));
		    continue;
		} catch (NumberFormatException e) {
		    // Skipping
		}
	    }
	    // Each option that takes a value consumes the next argument via i++. If the option is the
	    // last argument, the switch breaks and the word falls through to the player-name handling
	    // below.
	    switch (args[i]) {
	    case "-s":
		silent = true;
		continue;
	    case "e":
		if (i + 1 < args.length) {

		    List<String> toAdd = new ArrayList<String>();

		    // Example: "knockback:1,sharpness:3" gives two entries. Entries without a colon, with
		    // a non-integer level or with an unknown name are skipped, and a repeated enchantment
		    // keeps its last level.
		    if (args[i + 1].contains(",")) {
			for (String oneE : args[i + 1].split(",")) {
			    toAdd.add(oneE);
			}
		    } else {
			toAdd.add(args[i + 1]);
		    }
		    for (String oneE : toAdd) {
			if (!oneE.contains(":"))
			    continue;
			int lvl = 0;
			try {
			    lvl = Integer.parseInt(oneE.split(":")[1]);
			} catch (NumberFormatException e) {
			    continue;
			}
			Enchantment ench = CMIEnchantment.get(oneE.split(":")[0]);
			if (ench == null)
			    continue;

			enchants.put(ench, lvl);
		    }
		    i++;
		    continue;
		}
		break;

	    case "a":
		if (i + 1 < args.length) {

		    List<String> toAdd = new ArrayList<String>();

		    if (args[i + 1].contains(",")) {
			for (String oneE : args[i + 1].split(",")) {
			    toAdd.add(oneE);
			}
		    } else {
			toAdd.add(args[i + 1]);
		    }
		    for (String oneE : toAdd) {
			if (!oneE.contains(":"))
			    continue;
			// Format is type:amount[:slot], with the slot defaulting to Main_hand, e.g.
			// "maxhealth:5:mainhand". An unknown type or slot, or an amount of exactly -1, drops
			// the entry.
			String[] sec = oneE.split(":");

			double lvl = 0;
			AttSlot s = AttSlot.Main_hand;

			try {
			    lvl = Double.parseDouble(sec[1]);
			} catch (NumberFormatException e) {
			    continue;
			}

			AttributeType one = AttributeType.get(sec[0]);
			if (sec.length > 2)
			    s = AttSlot.get(sec[2]);

			if (one != null && s != null && lvl != -1)
			    att.add(new Attribute(one, s, lvl));
		    }
		    i++;
		    continue;
		}
		break;

	    case "n":
		if (i + 1 < args.length) {
		    displayname = ChatColor.translateAlternateColorCodes('&', args[i + 1]);
		    i++;
		    continue;
		}
		break;
	    case "l":
		if (i + 1 < args.length) {
		    // "/n" splits one argument into several lore lines, each colour-translated separately.
		    if (args[i + 1].contains("/n")) {
			for (String oneLore : args[i + 1].split("/n")) {
			    lore.add(ChatColor.translateAlternateColorCodes('&', oneLore));
			}
		    } else
			lore.add(ChatColor.translateAlternateColorCodes('&', args[i + 1]));
		    i++;
		    continue;
		}
		break;

	    case "unbreakable":
		unbreakable = true;
		continue;
	    }

	    // "@p" targets the sender only when the sender is a player. Otherwise the first argument
	    // left unclaimed becomes the target name.
	    if (args[i].equalsIgnoreCase("@p") && sender instanceof Player) {
		targetPlayer = (Player) sender;
	    } else if (!args[i].startsWith("{") && name == null) {
		name = args[i];
	    }
	}
	if (targetPlayer == null) {
	    targetPlayer = plugin.getTarget(sender, name, this);
	}
	if (targetPlayer == null) {
	    return null;
	}

	if (is == null || (is.getType().equals(Material.AIR))) {
	    return null;
	}

	if (sender instanceof Player) {
	    // A sender with a max value is refused outright when over it, while the cap below resizes
	    // instead. Console senders skip this check.
	    PermissionInfo perm = plugin.getPermissionsManager().getPermissionInfo((Player) sender, PermissionsManager.CMIPerm.command_give_max_$1, 5000L);
	    if (perm != null && perm.getMaxValue() != null) {
		int max = perm.getMaxValue().intValue();

		if (is.getAmount() > max) {
		    plugin.info(this, sender, "maxLimit", "[max]", max);

		    return null;
		}
	    }
	}
	// Example: a 64-stack material caps at 2304 and a 16-stack one at 576. Larger amounts are cut
	// to that size with a warning.
	if (is.getAmount() > is.getType().getMaxStackSize() * 36) {
	    plugin.info(this, sender, "maxLimitResize", "[max]", is.getType().getMaxStackSize() * 36);
	    is.setAmount(is.getType().getMaxStackSize() * 36);
	}
	// Placeholders resolve against the target player. Underscores then become spaces, so an
	// argument like Got_item_on shows as "Got item on".
	displayname = plugin.getPlaceholderAPIManager().updatePlaceHolders(targetPlayer, displayname);
	if (displayname != null)
	    displayname = displayname.replace("_", " ");

	lore = plugin.getPlaceholderAPIManager().updatePlaceHolders(targetPlayer, lore);

	if (lore != null && !lore.isEmpty()) {
	    for (int i = 0; i < lore.size(); i++) {
		lore.set(i, lore.get(i).replace("_", " "));
	    }
	}

	if (nbtTag != null) {
	    is.setTag(nbtTag);
	}
	if (displayname != null) {
	    is.setDisplayName(displayname);
	}
	if (lore != null && !lore.isEmpty()) {
	    is.setLore(lore);
	}
	if (!enchants.isEmpty()) {
	    is.addEnchant(enchants);
	}
	if (!att.isEmpty()) {
	    is.addAttributes(att);
	}
	if (unbreakable != null) {
	    is.setUnbreakable(unbreakable);
	}

	CMIUser user = plugin.getPlayerManager().getUser(targetPlayer);

	// Any Throwable from the isItem check is ignored and the give goes ahead.
	try {
	    if (!is.getType().isItem()) {

		plugin.info(this, sender, "notItem");
		return null;
	    }
	} catch (Throwable e) {
	}
	user.getInventory().addItem(is.getItemStack());
	plugin.save(targetPlayer);

	Snd snd = new Snd().setSender(sender).setTarget(targetPlayer);

	// [customitemname] is left empty when the display name equals the real name.
	if (!silent)
	    plugin.info(this, sender, "feedback", "[itemname]", is.getRealName(),
		"[customitemname]", is.getRealName().equalsIgnoreCase(is.getDisplayName()) ? "" : is.getDisplayName(), "[amount]", is.getAmount(), snd);

	return true;
    }
}
