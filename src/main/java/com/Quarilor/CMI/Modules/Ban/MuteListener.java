/*
 * Runs chat and commands through the user's state in a fixed order: cuffs first, then a personal
 * mute, then a shadow mute, then the server-wide chat mute. Each earlier case returns, so a player
 * who is both cuffed and muted sees only the cuff notice. The command handler acts only on cuffed
 * players and lets a small set of private message commands through.
 */
package com.Quarilor.CMI.Modules.Ban;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Keeps muted and cuffed players quiet: a mute refuses their chat, a shadow mute lets only
 * themselves see it, muted public chat refuses everyone without the bypass, and cuffed players
 * may only use private message commands.
 */
public class MuteListener implements Listener {

    private final CMI plugin;

    public MuteListener(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips lines another listener has already refused, so such a line gets no
     * second notice here.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	if (user.isCuffed()) {
	    plugin.info("cuff", event.getPlayer(), "noChat");
	    event.setCancelled(true);
	    return;
	}
	if (user.isMuted()) {
	    // The time shown is mutedUntil minus now; with 90 seconds left, to24hourShort receives
	    // 90000.
	    plugin.info("mute", event.getPlayer(), "muted", "[time]", plugin.getTimeManager().to24hourShort(user.getMutedUntil() - System.currentTimeMillis()));
	    if (user.getMutedReason() != null)
		plugin.info("mute", event.getPlayer(), "reason", "[reason]", user.getMutedReason());
	    event.setCancelled(true);
	    return;
	}
	// The event is not cancelled. The recipient set is cut down to the sender alone, so the line
	// still appears sent, but only to its writer.
	if (user.isShadowMuted()) {
	    event.getRecipients().clear();
	    event.getRecipients().add(event.getPlayer());
	    return;
	}
	// getChatMutedLeft returns 0 when no chat mute is set or it has run out, so left > 0 means the
	// mute is in force.
	long left = plugin.getChatFormatManager().getChatMutedLeft();
	if (left > 0 && !CMIPerm.command_mutechat_bypass.hasPermission(event.getPlayer())) {
	    // The stand-in has no action bar, so the text goes to chat without its marker.
	    plugin.sendMessage(event.getPlayer(), plugin.getIM("mutechat", "isMuted", "[time]", plugin.getTimeManager().to24hourShort(left)).replace("!actionbar!", ""));
	    event.setCancelled(true);
	}
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	if (!user.isCuffed())
	    return;
	// Only the first word is compared, lowercased, so "/MSG bob hi" passes while any other alias
	// is refused.
	String cmd = event.getMessage().split(" ")[0].toLowerCase();
	// The pattern must match the whole lowercased message: "/cmi r" and "/cmi msg bob hi" pass,
	// but "/cmi rtp" does not.
	if (cmd.equals("/msg") || cmd.equals("/r") || cmd.equals("/tell") || event.getMessage().toLowerCase().matches("/cmi (msg|r|reply|tell)( .*)?"))
	    return;
	plugin.info("cuff", event.getPlayer(), "noCommand");
	event.setCancelled(true);
    }
}
