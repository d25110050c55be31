/*
 * Loads the chosen locale file through ConfigReader, stores every default text and turns paths
 * into finished messages. load has to run before messages are asked for; until then, or after a
 * failed load, getMessage returns the path itself. A message is looked up first, then its
 * placeholders are filled from the variables by fill, which hands Snd objects to updateSnd. The &
 * colour codes are translated last.
 */
package com.Quarilor.CMI.Locale;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

/**
 * The language manager: texts from Translations/Locale_[lang].yml, with every default of LC and
 * of each command's getExtra written into it. Messages get their [placeholders] filled and their
 * colour codes translated.
 */
public class Language {

    private final CMI plugin;
    private ConfigReader locale;

    public Language(CMI plugin) {
	this.plugin = plugin;
    }

    public void load(String lang) {
	try {
	    // A failed read prints the error and returns before anything is written, leaving the
	    // earlier locale in place.
	    locale = new ConfigReader("Translations/Locale_" + lang + ".yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	for (LC one : LC.values())
	    locale.get(one.getPath(), one.getText());
	// Command texts are added before save so that they are written in the same pass.
	plugin.getCommandManager().loadLocale(locale);
	locale.save();
    }

    public ConfigReader getLocale() {
	return locale;
    }

    public boolean containsKey(String path) {
	return locale != null && locale.getC().contains(path);
    }

    public Set<String> getKeys(String path) {
	ConfigurationSection section = locale.getC().getConfigurationSection(path);
	return section == null ? new HashSet<>() : section.getKeys(false);
    }

    /**
     * The text at the path, its lines joined by new lines when it is a list, or the path itself
     * when the locale has nothing there.
     */
    public String getMessage(String path, Object... variables) {
	Object v = locale == null ? null : locale.getC().get(path);
	String msg;
	if (v instanceof List) {
	    // getMessageList is called without variables, so its lines come back translated but
	    // unfilled, and fill runs once over the joined text.
	    msg = String.join("\n", getMessageList(path));
	} else
	    msg = v == null ? path : String.valueOf(v);
	return translate(fill(msg, variables));
    }

    public List<String> getMessageList(String path, Object... variables) {
	List<String> list = new ArrayList<>();
	Object v = locale == null ? null : locale.getC().get(path);
	// A list has each line filled and translated on its own. A single value becomes a one-line
	// list through getMessage; each method calls the other only where the other will not call
	// back, so they never loop.
	if (v instanceof List) {
	    for (Object o : (List<?>) v)
		list.add(translate(fill(String.valueOf(o), variables)));
	} else
	    list.add(getMessage(path, variables));
	return list;
    }

    public String getDefaultMessage(String path) {
	return getMessage(path);
    }

    /**
     * Placeholder and value pairs fill the message; a Snd fills its sender, target and source
     * names, a Location its [world], [worldName], [x], [y] and [z], and a user [playerName] and [playerDisplayName].
     */
    public String fill(String msg, Object... variables) {
	if (msg == null || variables == null)
	    return msg;
	// Replacements happen in the order the variables are given, and a text already replaced is not
	// seen by later variables.
	for (int i = 0; i < variables.length; i++) {
	    Object one = variables[i];
	    if (one instanceof Snd) {
		msg = updateSnd((Snd) one, msg);
	    } else if (one instanceof Location) {
		Location loc = (Location) one;
		String world = loc.getWorld() == null ? "" : loc.getWorld().getName();
		msg = msg.replace("[world]", world).replace("[worldName]", world).replace("[x]", String.valueOf(loc.getBlockX()))
		    .replace("[y]", String.valueOf(loc.getBlockY())).replace("[z]", String.valueOf(loc.getBlockZ()));
	    } else if (one instanceof CMIUser) {
		CMIUser user = (CMIUser) one;
		msg = msg.replace("[playerName]", user.getName()).replace("[playerDisplayName]", user.getDisplayName());
	    } else if (one instanceof String && i + 1 < variables.length && ((String) one).startsWith("[")) {
		// ++i consumes the value so it is not read as a placeholder. An LC value is replaced by
		// its own message and null by empty text, so fill("Hi [who]", "[who]", "Bob") gives "Hi
		// Bob". A string not starting with [ or standing last in the array is skipped.
		Object value = variables[++i];
		msg = msg.replace((String) one, value == null ? "" : value instanceof LC ? getMessage(((LC) value).getPath()) : String.valueOf(value));
	    }
	}
	return msg;
    }

    /**
     * Fills [senderName], [senderDisplayName], [playerName], [playerDisplayName], [Name] (the target),
     * [sourceName] and [sourceDisplayName].
     */
    public String updateSnd(Snd snd, String msg) {
	if (msg == null || snd == null || !msg.contains("["))
	    return msg;
	// [playerName] means the target here, so a Snd placed before a CMIUser in the variables
	// decides that placeholder.
	msg = msg.replace("[senderName]", snd.getSenderName()).replace("[senderDisplayName]", snd.getSenderDisplayName());
	msg = msg.replace("[playerName]", snd.getTargetName()).replace("[playerDisplayName]", snd.getTargetDisplayName());
	msg = msg.replace("[Name]", snd.getTargetName());
	// The state text is looked up only when the message uses [offon]. It reads online only when a
	// target user exists and is online.
	if (msg.contains("[offon]"))
	    msg = msg.replace("[offon]", getMessage((snd.getTargetUser() != null && snd.getTargetUser().isOnline() ? LC.info_variables_Online : LC.info_variables_Offline).getPath()));
	CMIUser source = snd.getSourceUser();
	// With no source user, [sourceName] and [sourceDisplayName] stay in the text untouched.
	if (source != null)
	    msg = msg.replace("[sourceName]", source.getName()).replace("[sourceDisplayName]", source.getDisplayName());
	return msg;
    }

    public static String translate(String msg) {
	// This runs after filling, so & codes inside inserted names are translated too.
	return msg == null ? null : ChatColor.translateAlternateColorCodes('&', msg);
    }

    public List<String> updateSnd(Snd snd, List<String> list) {
	// The list is changed in place and returned, so it has to be mutable.
	for (int i = 0; i < list.size(); i++)
	    list.set(i, updateSnd(snd, list.get(i)));
	return list;
    }
}
