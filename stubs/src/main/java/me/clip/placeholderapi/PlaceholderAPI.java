// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.PlaceholderAPI): registered expansions fill %identifier_params% in texts.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

public class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^_%\\s]+)_([^%\\s]+)%");
    private static final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
	if (!expansion.canRegister())
	    return false;
	expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
	return true;
    }

    /** Each %identifier_params% whose expansion answers (not null) is replaced by the answer. */
    public static String setPlaceholders(Player player, String text) {
	if (text == null)
	    return null;
	Matcher m = PLACEHOLDER.matcher(text);
	StringBuffer sb = new StringBuffer();
	while (m.find()) {
	    PlaceholderExpansion e = expansions.get(m.group(1).toLowerCase());
	    String value = e == null ? null : e.onPlaceholderRequest(player, m.group(2));
	    m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
	}
	m.appendTail(sb);
	return sb.toString();
    }
}
