/*
 * Fills this plugin's %cmi_...% placeholders in text, then lets PlaceholderAPI and
 * MVdWPlaceholderAPI fill theirs when those plugins are on. Each placeholder found by the pattern
 * is looked up through CMIPlaceHolders.getByName and given its value by getValue. Server
 * placeholders need no player, while user placeholders need the player's CMIUser. Placeholders
 * that are unknown or have no value are left in the text as written.
 */
package com.Quarilor.CMI.Modules.Placeholders;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Locale.LC;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * The placeholder manager: fills the plugin's own %cmi_...% placeholders.
 */
public class Placeholder {

    /**
     * Only lowercase letters, digits and '_' match, and group 1 holds the name without "cmi_":
     * %cmi_user_name% gives user_name.
     */
    private static final Pattern OWN = Pattern.compile("%cmi_([a-z0-9_]+)%");
    private final CMI plugin;

    public Placeholder(CMI plugin) {
	this.plugin = plugin;
    }

    public enum CMIPlaceholderType {
	CMI, PAPI, MVdW
    }

    public enum CMIPlaceHolders {
	cmi_user_name, cmi_user_displayname, cmi_user_uuid, cmi_user_afk_symbol, cmi_server_online, cmi_server_max;

	public String getFull() {
	    return "%" + name() + "%";
	}

	public String getMVdW() {
	    return name();
	}

	public boolean isHidden() {
	    return false;
	}

	/**
	 * Complex placeholders take values in their name, so they have no single result to show.
	 */
	public boolean isComplex() {
	    return false;
	}

	/**
	 * By name with or without its cmi_ start.
	 */
	public static CMIPlaceHolders getByName(String name) {
	    if (name == null)
		return null;
	    // Strips %, { and } wherever they are and lowercases, so "%CMI_user_name%", "{user_name}"
	    // and "cmi_user_name" all find cmi_user_name.
	    String n = name.toLowerCase().replaceAll("[%{}]", "");
	    if (!n.startsWith("cmi_"))
		n = "cmi_" + n;
	    for (CMIPlaceHolders one : values())
		if (one.name().equals(n))
		    return one;
	    return null;
	}
    }

    /**
     * The placeholder's value for the player; null for user placeholders without a player.
     */
    public String getValue(Player player, CMIPlaceHolders placeholder) {
	// The user is looked up before the switch, even for server placeholders.
	CMIUser user = player == null ? null : plugin.getPlayerManager().getUser(player);
	switch (placeholder) {
	// Server placeholders come first, so they work with a null player.
	case cmi_server_online:
	    return String.valueOf(plugin.getServer().getOnlinePlayers().size());
	case cmi_server_max:
	    return String.valueOf(plugin.getServer().getMaxPlayers());
	default:
	    break;
	}
	if (user == null)
	    return null;
	switch (placeholder) {
	case cmi_user_name:
	    return user.getName();
	case cmi_user_displayname:
	    return user.getDisplayName();
	case cmi_user_uuid:
	    return user.getUniqueId().toString();
	case cmi_user_afk_symbol:
	    // The AFK symbol comes from the locale; a user who isn't AFK gets an empty string, which
	    // still replaces the placeholder.
	    return user.isAfk() ? plugin.getMsg(LC.afk_symbol) : "";
	default:
	    return null;
	}
    }

    /**
     * The source of a placeholder, written with or without its % signs, or null when nothing
     * knows it.
     */
    public CMIPlaceholderType getPlaceHolderType(Player player, String placeholder) {
	if (placeholder == null)
	    return null;
	// Only this plugin's own names are recognised here, and the player isn't used.
	if (CMIPlaceHolders.getByName(placeholder) != null)
	    return CMIPlaceholderType.CMI;
	return null;
    }

    /**
     * The message with every own placeholder the player has a value for filled, then those of
     * other placeholder plugins.
     */
    public String updatePlaceHolders(Player player, String message) {
	// Text with neither '%' nor '{' is returned untouched, and none of the placeholder plugins are
	// called.
	if (message == null || !message.contains("%") && !message.contains("{"))
	    return message;
	Matcher m = OWN.matcher(message);
	StringBuffer sb = new StringBuffer();
	while (m.find()) {
	    CMIPlaceHolders one = CMIPlaceHolders.getByName(m.group(1));
	    String value = one == null ? null : getValue(player, one);
	    // quoteReplacement stops '$' or '\' inside a value, such as a display name, from being
	    // read as group references; a null value puts the matched text back.
	    m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
	}
	m.appendTail(sb);
	// The other plugins run after the own placeholders, so they see text in which the own ones are
	// already filled.
	return updateOtherPlaceHolders(player, sb.toString());
    }

    /**
     * The message with this plugin's own placeholders filled, none of other plugins.
     */
    public String translateOwnPlaceHolder(Player player, String message) {
	if (message == null || !message.contains("%"))
	    return message;
	Matcher m = OWN.matcher(message);
	StringBuffer sb = new StringBuffer();
	while (m.find()) {
	    CMIPlaceHolders one = CMIPlaceHolders.getByName(m.group(1));
	    String value = one == null ? null : getValue(player, one);
	    m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
	}
	m.appendTail(sb);
	return sb.toString();
    }

    /**
     * The placeholder's value; complex placeholders fill the values written in the text.
     */
    public String getValue(Player player, CMIPlaceHolders placeholder, String text) {
	// The text argument is not used; the result equals getValue(player, placeholder).
	return getValue(player, placeholder);
    }

    /**
     * Placeholders of PlaceholderAPI (%..%) and MVdWPlaceholderAPI ({..}) when those plugins run.
     */
    private String updateOtherPlaceHolders(Player player, String message) {
	if (plugin.isPlaceholderAPIEnabled() && message.contains("%"))
	    message = PlaceholderAPI.setPlaceholders(player, message);
	// MVdWPlaceholderAPI is called only with a player and only when the text has '{'.
	if (plugin.isMVdWPlaceholderAPIEnabled() && message.contains("{") && player != null)
	    message = be.maximvdw.placeholderapi.PlaceholderAPI.replacePlaceholders(player, message);
	return message;
    }

    /**
     * The message with the placeholders of the user by uuid filled while that player is online,
     * else only the server ones.
     */
    public String updatePlaceHolders(UUID uuid, String message) {
	// getPlayer gives null for an offline uuid, so only the server placeholders get filled.
	return updatePlaceHolders(uuid == null ? null : plugin.getServer().getPlayer(uuid), message);
    }

    /**
     * Each line with its placeholders filled for the player; null stays null.
     */
    public List<String> updatePlaceHolders(Player player, List<String> messages) {
	if (messages == null)
	    return null;
	// A new list is built, so the given list isn't changed; null lines stay null.
	List<String> list = new ArrayList<String>();
	for (String one : messages) {
	    list.add(updatePlaceHolders(player, one));
	}
	return list;
    }
}
