package com.Quarilor.CMI.utils;

import org.bukkit.ChatColor;

/**
 * The util manager, and the plugin's chat colours.
 */
public class Util {

    /**
     * The values joined with single spaces.
     */
    public String arrayToString(String[] array) {
	return array == null ? "" : String.join(" ", array);
    }

    public enum CMIChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'),
	GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'),
	ITALIC('o'), RESET('r');

	private final char code;

	CMIChatColor(char code) {
	    this.code = code;
	}

	public char getChar() {
	    return code;
	}

	/**
	 * The text without colour codes, whether written with '&' or with the section sign.
	 */
	public static String stripColor(String text) {
	    return text == null ? null : ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));
	}
    }

    // ---- teleport ----

    /**
     * The world by name, case ignored.
     */
    public org.bukkit.World getWorld(String name) {
	if (name == null)
	    return null;
	for (org.bukkit.World one : org.bukkit.Bukkit.getWorlds())
	    if (one.getName().equalsIgnoreCase(name))
		return one;
	return null;
    }

    /**
     * Whether the name matches the regular expression (any name without one).
     */
    public boolean validName(String regex, String name) {
	return name != null && (regex == null || regex.isEmpty() || name.matches(regex));
    }

    /**
     * Whether the player carries an item the Teleport.BlackListedItems setting bars from the
     * teleport kind, telling the player. Checking the carried items needs the inventory of the
     * server, which this build's server parts don't have yet, so nothing is barred.
     */
    public boolean haveBlackListedItems(org.bukkit.entity.Player player, com.Quarilor.CMI.Modules.tp.TpManager.TpAction action) {
	return false;
    }

    /**
     * The first block that isn't air along the player's view, up to the distance; null when there
     * is none.
     */
    public org.bukkit.block.Block getTargetBlock(org.bukkit.entity.Player player, int distance) {
	org.bukkit.Location eye = player.getLocation().clone().add(0, 1.62, 0);
	org.bukkit.util.Vector dir = eye.getDirection().multiply(0.1);
	for (int i = 0; i < distance * 10; i++) {
	    eye.add(dir);
	    if (eye.getBlockY() < 0 || eye.getBlockY() >= eye.getWorld().getMaxHeight())
		return null;
	    org.bukkit.block.Block b = eye.getBlock();
	    if (!b.isEmpty())
		return b;
	}
	return null;
    }
}
