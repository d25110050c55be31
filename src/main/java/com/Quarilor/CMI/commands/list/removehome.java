/*
 * Deletes a named home of the sender or of another player. When no home matches, it lists that
 * player's homes as clickable names instead. Each listed name runs this command again with the
 * home key and the owner's name, so a click removes that home.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Homes.CmiHome;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class removehome implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("remove", "&cClick to remove");
	config.get("removed", "&eHome (&6[home]&e) removed");
    }

    @Override
    @CAnnotation(priority = 115, info = "&eRemove home", args = "(homeName) (playerName)", regVar = { 0, 1, 2 }, consoleVar = 666, others = true, tab = { "homes", "playrname" }, explanation = {}, customAlias = "delhome")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String home = null;

	if (args.length > 0)
	    home = args[0];

	String userName = null;

	if (args.length > 1)
	    userName = args[1];

	// getUser resolves the target from the optional second argument, and a null result ends the
	// command.
	CMIUser user = plugin.getUser(sender, userName, this);
	if (user == null)
	    return null;

	CmiHome h = user.getHome(home);

	// When no home matches, the user's homes are listed in red and joined by commas; tt only
	// becomes non-empty after the first entry, so the list does not start with a comma.
	if (h == null) {
	    if (!user.getHomes().isEmpty()) {
		RawMessage rm = new RawMessage();
		rm.add(plugin.getIM("home", "list"));
		String tt = "";
		for (Map.Entry<String, CmiHome> one : user.getHomes().entrySet()) {
		    if (!tt.isEmpty())
			rm.add(", ");
		    rm.add(ChatColor.RED + one.getValue().getName(), plugin.getIM(this, "remove"), "cmi removehome " + one.getKey() + " " + user.getName());
		    tt = "s";
		}
		rm.show(sender);
		return true;
	    }
	    // A user without any homes gets the home module's noHomes message instead of a list.
	    plugin.info("home", sender, "noHomes");
	    return true;
	}

	user.removeHome(h);

	plugin.info(this, sender, "removed", "[home]", h.getName());
	return true;
    }
}
