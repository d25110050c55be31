/*
 * Reports how long a player has been online or offline. It resolves the target from the first
 * argument and decides which state the sender is allowed to see. It then takes the time elapsed
 * since the matching login or logoff timestamp and sends it as a raw message. A sender who cannot
 * see an online target gets the offline form, so vanished players are not revealed.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class seen implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("feedback", "&6[playerDisplayName] &ehas been &6[offon] &esince &6[time]&eago!");
    }

    @Override
    @CAnnotation(info = "&eCheck when player was last seen", explanation = {}, regVar = 1, consoleVar = 1, others = false, priority = 190, args = "[playerName/uuid]", tab = "playername")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String pName = null;
	if (args.length > 0)
	    pName = args[0];

	// A null user ends the command before any message is built.
	CMIUser user = plugin.getUser(sender, pName, this, false);
	if (user == null)
	    return null;

	String dispName = user.getDisplayName();
	String nm = user.getName();

	boolean proceed = true;
	if (sender instanceof Player && user.isOnline() && !((Player) sender).canSee(user.getPlayer()))
	    proceed = false;

	// Players hidden from the sender are shown as offline
	boolean onlineDsiplay = user.isOnline();
	if (!proceed) {
	    onlineDsiplay = false;
	}

	long now = System.currentTimeMillis();
	// Online uses the last login and offline the last logoff; for example, a logoff 90000 ms ago
	// passes 90000 to the formatter.
	long then = onlineDsiplay ? user.getLastLogin(true) : user.getLastLogoff(true);
	String timeAgo = plugin.getTimeManager().to24hourShort(now - then);

	RawMessage rm = new RawMessage();
	Snd snd = new Snd().setSender(user).setTarget(user);
	rm.add(plugin.getLM().updateSnd(snd, plugin.getIM(this, "feedback", "[time]", timeAgo, "[offon]", plugin.getOffOn(onlineDsiplay))), dispName, "cmi info " + nm);
	rm.show(sender);

	return true;
    }

}
