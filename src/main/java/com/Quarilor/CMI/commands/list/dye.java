/*
 * Colors the leather armor held in a player's main hand. One pass over the arguments collects a
 * silent flag, a fixed color (random, clear, r,g,b, hex or a named chat color) and an animation
 * type, and any word left over becomes the target player name. With neither a color nor an
 * animation the command only reports the current color. A fixed color is written into the item's
 * meta. An animation type is stored as an NBT integer, optionally tagged and lored as bound to the
 * user, and that stack replaces the held item.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIPlayerInventory;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Animations.AnimationManager;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModule;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.bukkit.Color;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class dye implements Cmd {

    @CAnnotation(regVar = { 0, 1, 2, 3 }, consoleVar = { 2, 3 }, info = "&eDye leather armor", others = true, 
	args = "(playerName) (red,green,blue/hexCode/colorName/random/clear/rainbow/day/biome/health) (-s)", tab="playername%%random%%clear%%colors%%rainbow%%day%%_biome%%health")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Pattern HEX_PATTERN = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");

	boolean silent = false;
	AnimationManager.LeatherAnimationType lType = null;
	String playerName = null;
	boolean clear = false;
	Color bc = null;
	for (String one : args) {

	    switch (one.toLowerCase()) {
	    // -s is honoured only with the silent permission, but it is consumed either way, so it is
	    // never taken as a player name.
	    case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		continue;
	    default:
		break;
	    }
	    if (one.equalsIgnoreCase("random")) {
		Random rand0 = new Random(System.nanoTime());
		bc = Color.fromRGB(rand0.nextInt(255), rand0.nextInt(255), rand0.nextInt(255));
		continue;
	    }
	    if (one.equalsIgnoreCase("clear")) {
		clear = true;
		bc = Color.fromRGB(160, 101, 64);
		continue;
	    }
	    // The animation type is looked up only until one has been found.
	    if (lType == null) {
		lType = AnimationManager.LeatherAnimationType.getByName(one);
		if (lType != null)
		    continue;
	    }

	    if (bc == null) {
		try {
		    // The comma form is read as red,green,blue, e.g. "255,0,128". Too few parts,
		    // non-numbers or out-of-range values throw, are caught below, and the word then falls
		    // through as a player name.
		    if (one.contains(",")) {
			String[] a = one.split(",");
			bc = Color.fromRGB(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
		    }

		    if (bc == null) {
			if (HEX_PATTERN.matcher(one).matches()) {
			    if (!one.startsWith("#"))
				one = "#" + one;
			    // Three-digit shorthand is expanded by doubling each digit, e.g. #f0a becomes
			    // #ff00aa, before java.awt.Color.decode parses it.
			    if (one.length() == 4)
				one = "#" + one.charAt(1) + one.charAt(1) + one.charAt(2) + one.charAt(2) + one.charAt(3) + one.charAt(3);
			    java.awt.Color c = java.awt.Color.decode(one);
			    if (c != null)
				bc = Color.fromRGB(c.getRed(), c.getGreen(), c.getBlue());
			}
			// If the word is neither RGB nor hex, a named chat color supplies the RGB value.
			if (bc == null) {
			    Util.CMIChatColor color0 = Util.CMIChatColor.getColor(one);
			    if (color0 != null)
				bc = color0.getRGBColor();
			}
		    }
		    if (bc != null)
			continue;
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
		    e.printStackTrace();
		}
	    }

	    // Anything not consumed above becomes the target player name, so the last such word wins.
	    playerName = one;
	}

	CMIUser user = plugin.getUser(sender, playerName, this);
	if (user == null)
	    return null;

	ItemStack item = user.getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.MainHand);

	if (item == null || !CMIMaterial.isLeatherArmor(item.getType())) {
	    plugin.sendMessage(sender, LC.info_nothingInHandLeather);
	    return false;
	}

	// With no color and no animation the current color is only reported, with hex as uppercase
	// pairs; 255,0,128 gives FF0080.
	if (bc == null && lType == null) {
	    LeatherArmorMeta meta0 = (LeatherArmorMeta) item.getItemMeta();
	    Color bc0 = meta0.getColor();
	    if (!silent)
		plugin.info(this, sender, "color", "[red]", bc0.getRed(), "[green]", bc0.getGreen(), "[blue]", bc0.getBlue(), "[hex]",
		    String.format("%02x%02x%02x", bc0.getRed(), bc0.getGreen(), bc0.getBlue()).toUpperCase());
	    return true;
	}

	if (bc != null) {

	    LeatherArmorMeta oldMeta = (LeatherArmorMeta) item.getItemMeta();
	    oldMeta.setColor(bc);
	    item.setItemMeta(oldMeta);

	    if (!silent)
		plugin.info(this, sender, "color", "[red]", bc.getRed(), "[green]", bc.getGreen(), "[blue]", bc.getBlue(), "[hex]",
		    String.format("%02x%02x%02x", bc.getRed(), bc.getGreen(), bc.getBlue()).toUpperCase());
	}

	if (lType != null) {
	    if (!CMIModule.coloredArmor.isEnabled()) {
		plugin.sendMessage(sender, LC.info_ModuleNotEnabled);
		return null;
	    }

	    // The animation id is written via setNBTInt, and the stack it returns, not item, is what
	    // gets put back into the main hand.
	    ItemStack it = plugin.getNMS().setNBTInt(item, "CMIRainbowArmor", lType.getId());

	    if (Config.DyeBoundToPlayer) {
		it = plugin.getNMS().setNBTString(it, "CMISoulBound", user.getUniqueId().toString());
		ItemMeta im = it.getItemMeta();
		List<String> lores = im.getLore();
		if (lores == null)
		    lores = new ArrayList<>();
		// The first existing lore line whose uncolored text contains the bound prefix is removed,
		// and the loop breaks right after, so re-dyeing does not stack bound lines.
		for (String line : lores) {
		    if (Util.CMIChatColor.stripColor(line).contains(Util.CMIChatColor.stripColor(plugin.getIM(this, "bound")))) {
			lores.remove(line);
			break;
		    }
		}

		// The user is both sender and target so the boundName placeholders resolve to the owner's
		// own name.
		Snd source = new Snd();
		source.setSender(user);
		source.setTarget(user);

		lores.add(plugin.getIM(this, "bound") + plugin.getIM(this, "boundName", source));
		im.setLore(lores);
		it.setItemMeta(im);
	    }

	    user.getInventory().setItem(CMIPlayerInventory.CMIInventorySlot.MainHand, it);

	    if (!silent)
		plugin.info(this, sender, "custom", "[mode]", lType);
	}

	return true;
    }

    /**
     * Supplies default text for the color, custom mode and soul-bound lore messages used above.
     */
    public void getExtra(ConfigReader cfg) {
	cfg.get("color", "&eCurrent color - &c[red],&2[green],&9[blue] &eHex:&6#[hex]");
	cfg.get("custom", "&eEnabled custom color mode: &6[mode]");
	cfg.get("bound", "&eSoulBound to: &6");
	cfg.get("boundName", "[playerName]");
    }
}
