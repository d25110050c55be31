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

    // ---- world 1 ----

    /**
     * The loaded world by name, ignoring case.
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
     * The first solid block the player looks at within the distance, else the block at that
     * distance along the view.
     */
    public org.bukkit.block.Block getTargetBlock(org.bukkit.entity.Player player, int distance) {
	org.bukkit.block.Block block = player.getTargetBlockExact(distance);
	if (block != null)
	    return block;
	org.bukkit.Location eye = player.getEyeLocation();
	return eye.clone().add(eye.getDirection().multiply(distance)).getBlock();
    }

    /**
     * The nearest entity within 30 blocks whose middle lies less than a block off the player's
     * line of sight, in front of any block the view hits.
     */
    public org.bukkit.entity.Entity getTargetEntity(org.bukkit.entity.Player player) {
	org.bukkit.Location eye = player.getEyeLocation();
	org.bukkit.util.Vector dir = eye.getDirection().normalize();
	org.bukkit.block.Block wall = player.getTargetBlockExact(30);
	double max = wall == null ? 30 : wall.getLocation().add(0.5, 0.5, 0.5).distance(eye);
	org.bukkit.entity.Entity found = null;
	double best = max;
	for (org.bukkit.entity.Entity one : player.getNearbyEntities(30, 30, 30)) {
	    org.bukkit.util.Vector to = one.getLocation().add(0, 0.9, 0).toVector().subtract(eye.toVector());
	    double along = to.dot(dir);
	    if (along <= 0 || along > best)
		continue;
	    if (to.clone().subtract(dir.clone().multiply(along)).length() < 1D) {
		best = along;
		found = one;
	    }
	}
	return found;
    }

    /**
     * The unit vector from one location towards the other.
     */
    public org.bukkit.util.Vector getVector(org.bukkit.Location from, org.bukkit.Location to) {
	return to.toVector().subtract(from.toVector()).normalize();
    }
}
