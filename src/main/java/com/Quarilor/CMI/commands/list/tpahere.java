/*
 * Sends a request asking another player to teleport to the requester, with clickable messages for
 * both sides. The first argument names the player asked to come, and an optional second name sets
 * who the requester is. After the players are resolved, the teleport manager is asked, in order,
 * to cancel, to spot duplicate or blocked requests, and finally to store the request. The target's
 * teleport toggle and ignore list are checked between the block check and storing the request. The
 * requester gets feedback with a cancel button, and the target gets a message that runs tpaccept
 * when clicked.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.tp.TpManager.TpAction;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpahere implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	// Default texts for this command's own keys; gotRequest is read back through getIM(this, ...)
	// when the target is notified.
	config.get("gotRequest", "&6[senderDisplayName] &erequests teleportation to them!");
	config.get("accept", "&6Click to accept teleportation request!");
    }

    @Override
    @CAnnotation(priority = 40, info = "&eAsks player to accept teleportation to your location", args = "[playerName] (playerName) (-c)", tab = { "playername", "playername", "-c" }, explanation = {}, regVar = {
	1, 2 }, consoleVar = { 2, 3 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	boolean cancel = false;

	// The token may sit anywhere in the arguments; the cancel button built below re-runs this
	// command with it appended.
	for (String one : args) {
	    if (one.equalsIgnoreCase("-cancel-"))
		cancel = true;
	}

	Player p = null;

	// The second argument names the requester only when it is not a flag, so "tpahere Bob -c"
	// keeps the sender as requester.
	if (args.length > 1 && !args[1].equalsIgnoreCase("-c") && !args[1].equalsIgnoreCase("-cancel-")) {
	    p = plugin.getTarget(sender, args[1], this);
	    if (p == null)
		return null;
	} else if (sender instanceof Player) {
	    p = (Player) sender;
	}

	// A console sender that gave no second name reaches this point.
	if (p == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	Player tpTo = plugin.getPlayer(args[0]);

	boolean current = plugin.getConfigManager().isTeleportCurrentLoc();

	// The flag is accepted in second or third position and only with permission; it flips the
	// configured default, so with the default true and -c given, current becomes false.
	if (((args.length > 1 && args[1].equalsIgnoreCase("-c")) || (args.length > 2 && args[2].equalsIgnoreCase("-c")))
	    && CMIPerm.teleport_currentlocation.hasPermission(sender))
	    current = !current;

	// A player the requester cannot see is reported the same way as one who is not found.
	if (tpTo == null || !p.canSee(tpTo)) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	Snd source = new Snd().setSender(p).setTarget(tpTo);

	// Sender named themselves as the target, so swap the two players
	if (sender.getName().equals(tpTo.getName())) {
	    Player temp = tpTo;
	    tpTo = p;
	    p = temp;
	    source = new Snd().setSender(p).setTarget(tpTo);
	    // After the swap, tpTo still equals the sender only when the requester was the sender too,
	    // meaning a request to oneself, which is refused.
	    if (sender.getName().equals(tpTo.getName())) {
		plugin.info("tp", sender, "notAllowed", source);
		return null;
	    }
	}

	// Cancelling runs after both players are resolved, so the removal uses the same pair the
	// request was stored under; it returns true even when nothing was removed, just without the
	// message.
	if (cancel) {
	    if (plugin.getTpManager().removeTpRequest(p, tpTo))
		plugin.info("tpa", sender, "canceled");
	    return true;
	}

	if (plugin.getTpManager().isAlreadyInRequest(p, tpTo, TpAction.tpahere)) {
	    plugin.info("tpa", sender, "alreadyRequesting", tpTo);
	    return null;
	}

	if (plugin.getTpManager().isBlockedRequest(p, tpTo, TpAction.tpahere)) {
	    long time = plugin.getTpManager().getBlockTime(p, tpTo, TpAction.tpahere);
	    plugin.info("tpa", sender, "banned", new Snd().setSender(sender).setTarget(tpTo), "[time]", plugin
		.getTimeManager().to24hourShort(time));
	    return null;
	}

	// With no stored user, the toggle and ignore checks are skipped.
	CMIUser user = plugin.getPlayerManager().getUser(tpTo);

	if (user != null && user.isTeleportToggled() && !CMIPerm.command_tptoggle_bypass.hasPermission(sender)) {
	    plugin.info("tp", sender, "notAllowed");
	    return null;
	}

	if (user != null && user.isIgnoring(p.getUniqueId()) && !CMIPerm.command_ignore_bypass.hasPermission(sender)) {
	    plugin.info("ignore", sender, "ignoringYou", source);
	    return null;
	}

	// If the manager does not store the request, neither player is messaged.
	if (!plugin.getTpManager().addTpRequest(p, tpTo, TpAction.tpahere, current))
	    return null;

	RawMessage rm = new RawMessage();

	String msg = plugin.getIM("tpa", "requestSent", source);

	if (!plugin.isMultyTypeMsg(msg)) {
	    String format = plugin.getIM("tpa", "senderFeedbackMessageFormat");

	    // Each pass consumes one placeholder from the front of the format, so
	    // "[message][cancelButton]" gives the text followed by the button; a pass where the format
	    // starts with neither placeholder adds nothing.
	    for (int i = 0; i < 2; i++) {
		if (format.startsWith("[message]")) {
		    rm.add(msg);
		    format = format.substring("[message]".length());
		} else if (format.startsWith("[cancelButton]")) {
		    rm.add(plugin.getMsg(LC.modify_cancelSymbol),
			plugin.getMsg(LC.modify_cancelSymbolHover), "cmi tpahere " + tpTo.getName() + " -cancel-");
		    format = format.substring("[cancelButton]".length());
		}
	    }

	    rm.show(sender);
	} else {
	    plugin.sendMessage(sender, msg);
	}

	RawMessage rmt = new RawMessage();
	// The hover shows the request lifetime, with TeleportTpaTime seconds turned into milliseconds
	// (60 becomes 60000), and clicking the text accepts the request.
	rmt.add(plugin.getIM(this, "gotRequest", source), plugin.getIM("tpa", "time", "[time]",
	    plugin.getTimeManager().to24hourShort(Long.valueOf(plugin.getConfigManager().TeleportTpaTime * 1000))),
	    "cmi tpaccept " + p.getName());

	// Separate accept and deny buttons are added only when this setting is on.
	if (Config.TeleportDenyConfirm) {
	    rmt.add(plugin.getMsg(LC.modify_acceptSymbol), plugin.getMsg(LC.modify_acceptSymbolHover),
		"cmi tpaccept " + p.getName());
	    rmt.add(plugin.getMsg(LC.modify_denySymbol), plugin.getMsg(LC.modify_denySymbolHover),
		"cmi tpdeny " + p.getName());
	}

	rmt.show(tpTo);

	return true;
    }
}
