/*
 * Shows or changes an online player's vote count. One pass sorts the arguments: -s and the action
 * words add, clear, take, set and trigger set flags, integers become the amount, and any other
 * word becomes the target name. New totals are floored at zero, saved, and pushed into the
 * vote-count and top lists.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class voteedit implements Cmd {

    private enum Action {
	Set, Add, Clear, Take, Info, Trigger
    }

    @Override
    public void getExtra(ConfigReader config) {
	config.get("currentVotes", "&e[playerDisplayName] &ehas &6[votes] &evotes");
	config.get("selfFeedback", "&eVotes was set to &3[votes] &efor &3[playerDisplayName]&e (&3[offon]&e).");
	config.get("targetFeedback", "&eYour vote count was set to &3[votes]&e by &3[senderDisplayName]&e.");
    }

    @CAnnotation(priority = 180, info = "&eManage players votes", explanation = {
	"Example:",
	"/voteedit Quarilor", "/voteedit add 10", "/voteedit take 10", "/voteedit Quarilor clear",
	"/voteedit Quarilor add 10"
    }, args = "(playerName) [add/set/take/clear] [amount] (-s)", tab = "playername%%set%%add%%clear%%take%%info%%trigger", alias = true, consoleVar = {1, 2, 3}, regVar = {0, 1, 2, 3}, others = true)
    @Override
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        boolean silent = false;

        Action action = Action.Info;
        int amount = 0;
        String targetName = null;

        for (String one : args) {
	    switch (one.toLowerCase()) {
            case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		continue;
            case "add":
		action = Action.Add;
		continue;
            case "clear":
		action = Action.Clear;
		continue;
            case "take":
		action = Action.Take;
		continue;
            case "set":
		action = Action.Set;
		continue;
            case "trigger":
		action = Action.Trigger;
		continue;
	    default:
		break;
	    }

	    // A later word overwrites an earlier one, so "A B 5" targets B with amount 5.
	    try {
	        amount = Integer.parseInt(one);
	    } catch (NumberFormatException e) {
	        targetName = one;
	    }
        }

        int min = 0;
        // A negative amount is raised to 0 and the sender is told.
        if (amount < min) {
	    amount = min;
	    plugin.sendMessage(sender, LC.info_NoLessThan, "[amount]", min);
        }

        Player p = plugin.getTarget(sender, targetName, this);

        Snd snd = new Snd().setSender(sender).setTarget(p);

        if (p == null)
	    return true;

        CMIUser user = plugin.getPlayerManager().getUser(p);

        // The count is only shown when there are no arguments, when a lone name is given, or when
        // no action word appeared.
        if (args.length == 0 || (args.length == 1 && targetName != null) || action.equals(Action.Info)) {
	    plugin.info(this, sender, "currentVotes", snd, "[votes]", user.getVotifierVotes());
	    return true;
        }

        switch (action) {
        case Add:
	    // Add and Take turn amount into the new total: with 12 votes, "take 5" gives 7 and "take
	    // 20" gives -8, which is then floored to 0.
	    amount += user.getVotifierVotes();
	    break;
        case Clear:
	    amount = 0;
	    break;
        case Take:
	    amount = user.getVotifierVotes() - amount;
	    break;
        case Trigger:
	    // Trigger runs the vote processing and skips the count update and all feedback.
	    plugin.getVotifierManager().processVote(user, null);
	    return true;
	default:
	    break;
        }

        if (amount < 0)
	    amount = 0;

        user.setVotifierVotes(amount);

        plugin.getVotifierManager().updateVoteCountList(user);
        plugin.getVotifierManager().updateTopList();

        // The sender is always told; -s only suppresses the target's message, which is sent only
        // when the target is someone else.
        plugin.info(this, sender, "selfFeedback", snd, "[votes]", user.getVotifierVotes());
        user.addForDelayedSave();

        if (!p.getName().equalsIgnoreCase(sender.getName()) && !silent)
	    plugin.info(this, p, "targetFeedback", snd, "[votes]", user.getVotifierVotes());

	return true;
    }
}
