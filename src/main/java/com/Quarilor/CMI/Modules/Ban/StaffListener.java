/*
 * Three handlers that share only the plugin reference: a login gate for maintenance mode, a
 * one-time staff notice when an alerted player joins, and a diverter for players in persistent
 * staff chat. The chat handler cancels the public line and sends it again through staffmsg, moving
 * to the main thread first when the chat event is asynchronous.
 */
package com.Quarilor.CMI.Modules.Ban;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.commands.list.staffmsg;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Staff tools at work: refuses logins during maintenance, tells staff when an alerted player logs
 * in, and sends the public chat of players in persistent staff chat to the staff channel instead.
 */
public class StaffListener implements Listener {

    private final CMI plugin;

    public StaffListener(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * During maintenance only players with the bypass may log in.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(PlayerLoginEvent event) {
	// With maintenance off, the method ends here without a permission lookup; the bypass
	// permission is checked only during maintenance.
	if (!plugin.getConfigManager().isMaintenance() || CMIPerm.command_maintenance_bypass.hasPermission(event.getPlayer()))
	    return;
	String msg = plugin.getConfigManager().getMaintenanceMessage();
	// A configured maintenance message wins; null falls back to the locale line.
	event.disallow(PlayerLoginEvent.Result.KICK_OTHER, msg == null ? plugin.getIM("maintenance", "feedback") : msg);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	// A null alert time means no alert is waiting for this player.
	if (user.getAlertUntil() == null)
	    return;
	for (Player one : Bukkit.getOnlinePlayers()) {
	    // The joining player is skipped, so the alerted player never receives the notice about
	    // themself.
	    if (one.equals(event.getPlayer()) || !CMIPerm.command_alert_inform.hasPermission(one))
		continue;
	    for (String line : plugin.getLM().getMessageList("command.alert.info.inform", "[name]", user.getName()))
		plugin.sendMessage(one, line);
	    if (user.getAlertReason() != null)
		plugin.info("alert", one, "reason", "[reason]", user.getAlertReason());
	}
	// An alert is given once: the login it waited for has come.
	user.setAlertUntil(null, true);
	// The reason is cleared along with the time, so a later alert cannot show an old reason.
	user.setAlertReason(null);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
	// Membership is read from the shared concurrent set in ChatFormatManager.
	if (!plugin.getChatFormatManager().getStaffChats().contains(event.getPlayer().getUniqueId()))
	    return;
	// Cancelled before sending, so the line never reaches public chat.
	event.setCancelled(true);
	Player player = event.getPlayer();
	String msg = event.getMessage();
	// player and msg are copied out of the event now, because the task can run after the event has
	// finished.
	Runnable send = () -> {
	    staffmsg.sendStaffMsg(player, null, msg);
	    if (plugin.getChatFormatManager().isBungeeStaffMessages())
		plugin.getBungeeCordManager().sendStaffMessage(player.getName(), msg);
	};
	// AsyncPlayerChatEvent usually fires off the main thread, where most Bukkit calls are not
	// allowed, so sending is scheduled onto the main thread; a synchronous chat event sends at
	// once.
	if (event.isAsynchronous())
	    Bukkit.getScheduler().runTask(plugin, send);
	else
	    send.run();
    }
}
