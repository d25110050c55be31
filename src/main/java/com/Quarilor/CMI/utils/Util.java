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
}
