/*
 * Shows a title, with an optional subtitle, either to one online player or to everyone when the
 * name is "all". The remaining arguments are split into timing flags and message words. The
 * message is then split into title and subtitle at a literal "\n", and each part is wrapped in the
 * "message" locale template. Placeholders are resolved per recipient through a Snd built for that
 * player.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class titlemsg implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("message", "&f[messsage]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eSends title message to player", args = "[playerName/all] [title \\n subtitle] (-in:[ticks]) (-out:[ticks]) (-keep:[ticks])", tab = "playername", explanation = {
                                                                                                                                                                                            }, regVar = {
                                                                                                                                                                                                         -100,
                                                                                                                                                                                                         -1
                                                                                                                                                                                            }, consoleVar = {
        -100,
        -1
    }, ignoreHelpPage = true,
            others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String name = args[0];

	Player player = null;

	// These are the fade-in, stay and fade-out times in ticks, used when no flag overrides them.
	int in = 0;
	int stay = 100;
	int out = 20;

	// Any name other than "all" must match an online player, or the command stops after a
	// no-player message.
	if (!name.equalsIgnoreCase("all")) {
	    player = plugin.getPlayer(name);
	    if (player == null) {
		plugin.sendMessage(sender, LC.info_NoPlayer);
		return true;
	    }
	}

	List<String> parts = Arrays.asList(Arrays.copyOfRange(args, 1, args.length));
	String message = "";
	for (String part : parts) {
	    // A flag whose value is not a valid int is not skipped: the parse exception falls through,
	    // and the whole word, such as "-in:abc", becomes part of the message.
	    if (part.startsWith("-in:")) {
		try {
		    in = Integer.parseInt(part.substring("-in:".length()));
		    continue;
		} catch (Exception e) {
		}
	    }

	    if (part.startsWith("-out:")) {
		try {
		    out = Integer.parseInt(part.substring("-out:".length()));
		    continue;
		} catch (Exception e) {
		}

	    }

	    if (part.startsWith("-keep:")) {
		try {
		    stay = Integer.parseInt(part.substring("-keep:".length()));
		    continue;
		} catch (Exception e) {
		}
	    }

	    // Message words are joined with single spaces, with no leading space.
	    if (!message.isEmpty())
		message += " ";
	    message += part;
	}

	// Color codes written with '&' are translated only for senders with the title_colors
	// permission.
	if (PermissionsManager.CMIPerm.title_colors.hasPermission(sender))
	    message = ChatColor.translateAlternateColorCodes('&', message);

	// Both the typed two-character "\n" and a real newline become one marker, so later code checks
	// only for "%subtitle%".
	String parsed = message.replace("\\n", "%subtitle%").replace("\n", "%subtitle%");

	String title = null;
	String subtitle = null;

	title = parsed;
	String split = "%subtitle%";

	// A trailing marker is dropped, so "Hello\n" leaves title "Hello" and no subtitle.
	if (title.endsWith(split)) {
	    title = title.substring(0, title.length() - split.length());
	}

	if (title.startsWith(split)) {
	    subtitle = title.substring(split.length(), title.length());
	}

	// Examples: "Welcome\nback" gives title "Welcome" and subtitle "back". "\nHi" splits into ""
	// and "Hi", which gives an empty title with subtitle "Hi".
	if (title.contains(split) && title.split(split).length > 1) {
	    subtitle = title.split(split)[1];
	    title = title.split(split)[0];
	}

	// Each part that is present is placed into the locale "message" template, and a null subtitle
	// stays null.
	if (title != null)
	    title = plugin.getIM(this, "message", "[messsage]", title);
	if (subtitle != null)
	    subtitle = plugin.getIM(this, "message", "[messsage]", subtitle);

	if (player == null) {
	    for (Player one : Bukkit.getOnlinePlayers()) {

		// A new Snd is built for every recipient, so target placeholders resolve to that player.
		Snd send = new Snd().setSender(sender).setTarget(one);

		plugin.getTitleMessageManager().send(one, plugin.getLM().updateSnd(send, title), plugin.getLM().updateSnd(send, subtitle), in, stay, out);
	    }
	} else {

	    Snd send = new Snd().setSender(sender).setTarget(player);
	    plugin.getTitleMessageManager().send(player, plugin.getLM().updateSnd(send, title), plugin.getLM().updateSnd(send, subtitle), in, stay, out);
	}
	return true;
    }
}
