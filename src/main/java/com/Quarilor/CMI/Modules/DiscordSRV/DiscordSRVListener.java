/*
 * Catches messages from linked Discord accounts before DiscordSRV relays them and rebroadcasts
 * them in game with the sender's CMI group chat format. The preprocess handler resolves the
 * Discord author to a UUID, then a name, then a CMIUser. It builds a format with %1$s for the name
 * and %2$s for the text, then sends either a clickable hover RawMessage or a plain string to each
 * online player. It cancels the event afterwards. Each in-game send is scheduled on the main
 * thread, while the console copy is sent directly. The other three subscribed handlers have empty
 * bodies.
 */
package com.Quarilor.CMI.Modules.DiscordSRV;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.list.colorlimits;
import com.Quarilor.CMI.utils.Util;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.ListenerPriority;
import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePreProcessEvent;
import github.scarsz.discordsrv.api.events.DiscordGuildMessageReceivedEvent;
import github.scarsz.discordsrv.api.events.DiscordGuildMessageSentEvent;
import github.scarsz.discordsrv.api.events.GameChatMessagePreProcessEvent;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class DiscordSRVListener implements Listener {
    @Subscribe(priority = ListenerPriority.MONITOR)
    public void discordMessageReceived(DiscordGuildMessageReceivedEvent event) {
    }
    
    @Subscribe(priority = ListenerPriority.NORMAL)
    public void discordMessageReceived(DiscordGuildMessagePreProcessEvent event) {

	
	// If any of these checks fails, the event is left uncancelled and DiscordSRV handles the
	// message itself.
	if (!CMI.getInstance().getConfigManager().isModifyChatFormat()) {
	    return;
	}

	if (event.isCancelled()) {
	    return;
	}
	

	if (!Config.ChatDiscordSRV) {
	    return;
	}
	
	// An unlinked author, an unknown player name or a user CMI does not know also returns early
	// without cancelling.
	UUID linkedUuid = DiscordSRV.getPlugin().getAccountLinkManager().getUuid(event.getAuthor().getId());
	if (linkedUuid == null)
	    return;

	String linkedName = Bukkit.getOfflinePlayer(linkedUuid).getName();
	if (linkedName == null)
	    return;

	CMIUser user = CMI.getInstance().getPlayerManager().getUser(linkedName);
	if (user == null)
	    return;

	// This is null when the linked player is offline; of the later steps, only {world} and
	// {discord} check for that.
	Player target = user.getPlayer();

	String format = CMI.getInstance().getChatFormatManager().getGroupFormat(target);
	if (format.contains("%")) {
	    format = CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders(target, format);
	}
	// Every literal % left after placeholder expansion is stripped before the markers go in, so
	// only %1$s and %2$s remain; for example "{prefix}{displayName}: {message}" becomes the prefix
	// followed by "%1$s: %2$s".
	format = format.replace("%", "").replace("{displayName}", "%1$s");
	try {
	    // If reading the group name throws, the {group} tag is removed instead.
	    format = format.replace("{group}", user.getGroupName());
	} catch (Exception e) {
	    format = format.replace("{group}", "");
	}

	if(target != null)
	    format = format.replace("{world}", target.getWorld().getName());

	// {discord} gets the linked label only when the player is online and has a Discord ID;
	// otherwise it gets the unlinked label.
	format = format.replace("{prefix}", user.getPrefix()).replace("{suffix}", user.getSuffix()).replace("{discord}", target != null && DiscordSRV.getPlugin().getAccountLinkManager().getDiscordId(target.getUniqueId()) != null ? Config.DiscordSRVLabel : Config.DiscordSRVUnlinkedLabel).replace("{message}", "%2$s");


	if (CMI.getInstance().getConfigManager().isChatClickHoverMessages()) {

	    RawMessage rm = new RawMessage();
	    rm.setDontBreakLine(true);

	    String hover = CMI.getInstance().getMsg(LC.Chat_publicHover);
	    String playerHover = CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders(target, hover);

	    // The header has the display name filled in and the message marker blanked; hovering shows
	    // the public hover text, and clicking suggests a /msg command to the sender.
	    rm.add(format.replace("%1$s", user.getDisplayName()).replace("%2$s", ""), playerHover, null, "/msg " + Util.CMIChatColor.stripColor(user.getName()) + " ");


	    String msg = event.getMessage().getContentRaw();

	    msg = CMI.getInstance().getUtilManager().cleanFromColorCodes(target, msg, colorlimits.CMIColorTypes.publicmessage, false);

	    msg = CMI.getInstance().getTagManager().tag(target, msg, format);

	    // The console line uses the tagged text before URL handling and colour stripping, and
	    // appends it only if the format had a {message} slot.
	    String consoleMsg = format.replace("%1$s", user.getDisplayName()).replace("%2$s", "") + (format.contains("%2$s") ? msg : "");

	    msg = CMI.getInstance().getChatFormatManager().updateUrl(Util.CMIChatColor.deColorize(msg));

	    CMI.getInstance().getChatFormatManager().convertHoverOver(rm, msg, target);

	    for (final Player one : Bukkit.getOnlinePlayers()) {
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {
			rm.show(one);
		    }
		});
	    }

	    CMI.getInstance().sendMessage(Bukkit.getConsoleSender(), consoleMsg);
	    // Cancelling stops DiscordSRV from relaying the same message a second time.
	    event.setCancelled(true);

	    if (target != null && target.isOnline() && CMI.getInstance().getConfigManager().isChatDynMapChat())
		CMI.getInstance().getDynMapManager().sentMessage(target, msg);

	} else {
	    String sender = "";

	    String hover = CMI.getInstance().getMsg(LC.Chat_publicHover);
	    hover = CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders(target, hover);

	    // sender is always empty here, so the prefix is just the filled-in header.
	    String prefix = sender + format.replace("%1$s", user.getDisplayName()).replace("%2$s", "");

	    String msg = event.getMessage().getContentRaw();
	    msg = CMI.getInstance().getUtilManager().cleanFromColorCodes(target, msg, colorlimits.CMIColorTypes.publicmessage, false);

	    msg = CMI.getInstance().getTagManager().tag(target, msg, format);

	    String consoleMsg = format.replace("%1$s", user.getDisplayName()).replace("%2$s", "") + (format.contains("%2$s") ? msg : "");

	    msg = CMI.getInstance().getChatFormatManager().updateUrl(Util.CMIChatColor.deColorize(msg));

	    final String fmsg = prefix + msg;
	    for (final Player one : Bukkit.getOnlinePlayers()) {
		Bukkit.getScheduler().runTask(CMI.getInstance(), new Runnable() {
		    @Override
		    public void run() {
			CMI.getInstance().sendMessage(one, fmsg);
		    }
		});
	    }

	    CMI.getInstance().sendMessage(Bukkit.getConsoleSender(), consoleMsg);
	    event.setCancelled(true);
	    return;
	}	

    }

    @Subscribe(priority = ListenerPriority.MONITOR)
    public void aMessageWasSentInADiscordGuildByTheBot(DiscordGuildMessageSentEvent event) {
    }

    @Subscribe(priority = ListenerPriority.LOWEST)
    public void aMessageWasSentInADiscordGuildByTheBot(GameChatMessagePreProcessEvent event) {
    }

}
