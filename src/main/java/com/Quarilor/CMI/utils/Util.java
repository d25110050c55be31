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

    // ---- player 1 ----

    /**
     * The block the player looks at within range, else the one under their feet.
     */
    public org.bukkit.block.Block getTargetBlock(org.bukkit.entity.Player player, int range) {
	org.bukkit.block.Block block = player.getTargetBlockExact(range);
	return block != null ? block : player.getLocation().getBlock().getRelative(0, -1, 0);
    }

    /**
     * The nearest entity within 5 blocks that lies on the player's line of sight.
     */
    public org.bukkit.entity.Entity getTargetEntity(org.bukkit.entity.Player player) {
	org.bukkit.Location eye = player.getEyeLocation();
	org.bukkit.util.Vector dir = eye.getDirection().normalize();
	org.bukkit.entity.Entity best = null;
	double bestDist = Double.MAX_VALUE;
	for (org.bukkit.entity.Entity one : player.getNearbyEntities(5, 5, 5)) {
	    org.bukkit.util.Vector to = one.getLocation().toVector().add(new org.bukkit.util.Vector(0, one.getHeight() / 2, 0)).subtract(eye.toVector());
	    double along = to.dot(dir);
	    if (along < 0)
		continue;
	    double off = to.clone().subtract(dir.clone().multiply(along)).length();
	    if (off > Math.max(one.getWidth(), 1) && off > one.getHeight() / 2 + 0.5)
		continue;
	    if (along < bestDist) {
		bestDist = along;
		best = one;
	    }
	}
	return best;
    }
}
