/*
 * Manages a player's key/value meta store: add, remove, clear, list, or increment a numeric value.
 * The target name is always args[0], the action word args[1] and the key args[2], and every later
 * word except -s is joined with spaces into the value. A successful change is queued with
 * addForDelayedSave at the end. Add, Remove and Increment return false when their key or value is
 * missing.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.PlayerMeta.PlayerMeta;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;

import org.bukkit.command.CommandSender;

public class usermeta implements Cmd {

    private enum Action {
	Remove, Add, Clear, List, Increment
    }

    @Override
    public void getExtra(ConfigReader config) {
	config.get("added", "&eAdded meta for &6[playerDisplayName] &ewith key as &6[key] &eand value as &6[value]");
	config.get("cleared", "&eCleared meta from &6[playerDisplayName]");
	config.get("removed", "&eRemoved &6[key] &emeta from &6[playerDisplayName]");
	config.get("changed", "&eChanged &6[key] &emeta from &6[oldValue] &eto new value of &6[newValue]");
	config.get("list", "&e[place]. &6[key]&e: [value]   ");
    }

    @CAnnotation(priority = 180, info = "&eManage players meta data", explanation = "Any set meta can be displayed with %cmi_user_meta_[key]% placeholder around plugin", args = "[playerName] [add/remove/clear/list/increment] (key) (value) (-s)", tab = {"playername", "username-color%%"}, regVar = -100, consoleVar = {-100, -1}, others = false)
    @Override
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        boolean silent = false;

        // A missing or unknown action word keeps List, so a bare player name lists that player's
        // meta.
        Action action = Action.List;

        String targetName = args[0];

        String key = null;
        if (args.length > 2)
	    key = args[2];

        String value = null;
        // Example: "Name add greet hello -s world" gives value "hello world", because -s is
        // dropped wherever it appears from index 3 on.
        for (int i = 3; i < args.length; i++) {
	    if (args[i].equalsIgnoreCase("-s"))
		continue;

	    if (value == null)
		value = "";
	    if (!value.isEmpty())
		value += " ";
	    value += args[i];
        }

        if (args.length > 1)
	    switch (args[1].toLowerCase()) {
	    case "add":
		action = Action.Add;
		break;
	    case "clear":
		action = Action.Clear;
		break;
	    case "remove":
		action = Action.Remove;
		break;
	    case "list":
		action = Action.List;
		break;
	    case "increment":
		action = Action.Increment;
		break;
	    default:
		break;
	    }

        // Silent mode is set by -s at any position, but only for senders with the silent
        // permission.
        for (String one : args) {
	    switch (one.toLowerCase()) {
            case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		continue;
	    default:
		break;
	    }
        }

        CMIUser user = plugin.getPlayerManager().getUser(targetName);

        if (user == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
        }

        Snd snd = new Snd().setSender(sender).setTarget(user);

        switch (action) {
        case Add:
	    if (key == null || value == null)
		return false;
	    user.getMeta().add(key, value);
	    if (!silent)
		plugin.info(this, sender, "added", snd, "[key]", key, "[value]", value);
	    break;
        case Clear:
	    user.getMeta().getMap().clear();
	    if (!silent)
		plugin.info(this, sender, "cleared", snd, "[key]", key);
	    break;
        case Remove:
	    if (key == null)
		return false;
	    user.getMeta().remove(key);
	    if (!silent)
		plugin.info(this, sender, "removed", snd, "[key]", key);
	    break;
        case List:
	    plugin.sendMessage(sender, LC.info_Spliter);
	    if (user.getMeta().getMap().isEmpty()) {
	        plugin.sendMessage(sender, LC.info_NoInformation);
	        // An empty store returns early and skips addForDelayedSave, since nothing changed.
	        return true;
	    }

	    int index = 0;
	    // Entries are numbered from 1, and each line ends in a clickable delete symbol that runs
	    // this command's remove action for that key.
	    for (Map.Entry<String, PlayerMeta.metaValues> one : user.getMeta().getMap().entrySet()) {
	        index++;
	        RawMessage rm = new RawMessage();
	        rm.add(plugin.getIM(this, "list", snd, "[place]", index, "[key]", one.getKey(), "[value]", one.getValue().getValue()));

	        rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", one.getKey()), "cmi usermeta " + user.getName() + " remove " + one.getKey());
	        rm.show(sender);
	    }
	    break;
        case Increment:
	    if (key == null || value == null)
		return false;

	    String oldVal = user.getMeta().getValue(key);

	    // A missing or empty stored value counts as "0".
	    oldVal = oldVal != null && !oldVal.isEmpty() ? oldVal : "0";

	    Double val = null;
	    try {
	        // The first character must be a sign: "+5" gives 5, "-5" gives -5, while "x5" parses
	        // but is then discarded. Any parse failure also leaves val null, which returns false
	        // below.
	        val = Double.parseDouble(value.substring(1));
	        if (value.startsWith("-"))
		    val = -val;
	        else if (!value.startsWith("+"))
		    val = null;
	    } catch (Exception e) {
	    }

	    if (val == null)
		return false;

	    try {
	        // An integer old value is added to the double delta, so "7" with "+3" stores "10.0".
	        int oval = Integer.parseInt(oldVal);
	        user.getMeta().add(key, String.valueOf(oval + val));
	    } catch (Exception e) {
	        try {
		    Double dval = Double.parseDouble(oldVal);
		    // Otherwise the sum is cut to two decimals toward zero: 1.5 plus 0.257 is 1.757, times
		    // 100 is 175.7, cast to 175, stored as 1.75.
		    dval = (double) (int) ((dval + val) * 100) / 100;
		    user.getMeta().add(key, String.valueOf(dval));
	        } catch (Exception e1) {
	        }
	    }

	    if (!silent)
	        plugin.info(this, sender, "changed", snd, "[key]", key, "[oldValue]", oldVal, "[newValue]", user.getMeta().getValue(key));
	    break;
        default:
	    return false;
        }

        user.addForDelayedSave();
	return true;
    }
}
