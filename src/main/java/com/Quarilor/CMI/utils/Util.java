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

    // ---- moderation 2 ----

    /**
     * The values from index from up to, not including, until (null for all the rest), joined with
     * single spaces; empty when there are none.
     */
    public String getMessageFromArray(String[] args, int from, Integer until) {
	int end = until == null ? args.length : Math.min(until, args.length);
	StringBuilder sb = new StringBuilder();
	for (int i = from; i < end; i++)
	    sb.append(sb.length() == 0 ? "" : " ").append(args[i]);
	return sb.toString();
    }
}
