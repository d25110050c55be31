// Stand-in for the MVdWPlaceholderAPI plug-in (be.maximvdw.placeholderapi.PlaceholderAPI): registered replacers fill {placeholder} in texts.
package be.maximvdw.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}\\s]+)\\}");
    private static final Map<String, PlaceholderReplacer> replacers = new ConcurrentHashMap<>();

    public static boolean registerPlaceholder(Plugin plugin, String placeholder, PlaceholderReplacer replacer) {
	replacers.put(placeholder.toLowerCase(), replacer);
	return true;
    }

    public static String replacePlaceholders(OfflinePlayer player, String text) {
	Matcher m = PLACEHOLDER.matcher(text);
	StringBuffer sb = new StringBuffer();
	while (m.find()) {
	    PlaceholderReplacer r = replacers.get(m.group(1).toLowerCase());
	    String value = r == null ? null : r.onPlaceholderReplace(new PlaceholderReplaceEvent(player, m.group(1)));
	    m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
	}
	m.appendTail(sb);
	return sb.toString();
    }
}
