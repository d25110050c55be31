/*
 * Looks for each online player's name after an @ in a chat message, puts the highlight before each
 * match, and restores the colour the format gives the message text after the name. Each tagged
 * player other than the sender hears a bell when their user has tag sounds on. Messages without an
 * @ are returned untouched.
 */
package com.Quarilor.CMI.Modules.Tag;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.Language;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Players named with @ in a chat line: the name is highlighted and the tagged player hears a
 * sound, unless the user turned tag sounds off.
 */
public class TagManager {

    private final CMI plugin;
    /**
     * Used until load reads the configured value.
     */
    private String highlight = "&b@";

    public TagManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	ConfigReader c = plugin.getConfigManager().getConfig();
	c.addComment("Chat.Tag.Highlight", "Put before the name of a player tagged with @ in chat");
	highlight = c.get("Chat.Tag.Highlight", highlight);
	c.save();
    }

    /**
     * The message with each @name of an online player highlighted; after the name the message goes
     * on in the colour the format gives it (before {message} or %2$s).
     */
    public String tag(Player sender, String message, String format) {
	if (message == null || !message.contains("@"))
	    return message;
	// The format's text before the message placeholder: for "<%1$s> &f{message}" it is "<%1$s>
	// &f", whose last colour is put back after each name.
	String before = format == null ? "" : format.split("\\{message\\}|%2\\$s", 2)[0];
	String restore = ChatColor.getLastColors(Language.translate(before));
	for (Player one : Bukkit.getOnlinePlayers()) {
	    // The name is quoted, and \b stops "@Steve" from matching inside "@Steven"; matching
	    // ignores case, but the replacement uses the name's real case.
	    Matcher m = Pattern.compile("@" + Pattern.quote(one.getName()) + "\\b", Pattern.CASE_INSENSITIVE).matcher(message);
	    if (!m.find())
		continue;
	    // quoteReplacement keeps "$" or "\" in the highlight from being read as group references;
	    // with no colour to restore, RESET is used.
	    message = m.replaceAll(Matcher.quoteReplacement(Language.translate(highlight) + one.getName() + (restore.isEmpty() ? ChatColor.RESET.toString() : restore)));
	    CMIUser user = plugin.getPlayerManager().getUser(one);
	    // The sender never hears his own tag.
	    if (user != null && user.isTagSound() && one != sender)
		one.playSound(one.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1F, 1F);
	}
	return message;
    }
}
