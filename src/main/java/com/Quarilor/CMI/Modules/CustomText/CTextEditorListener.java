/*
 * Turns chat and command input into stored commands held by the CTextManager. A chat message from
 * a player in chat editing mode is cancelled and appended to that player's editor command, which
 * then runs as the player on the main thread. A "/cmi shadowcmd <name>" command is cancelled and
 * replaced by the matching shadow command. That command runs from the console or as the player,
 * after the matching Bukkit event is fired so other listeners can cancel it.
 */
package com.Quarilor.CMI.Modules.CustomText;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class CTextEditorListener implements Listener {
    private CMI plugin;

    public CTextEditorListener(CMI plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void AsyncPlayerChatEvent(AsyncPlayerChatEvent event) {
	final Player player = event.getPlayer();
	CTextManager cTextManager = plugin.getCTextManager();
	if (!cTextManager.isChatEditing(player))
	    return;
	final String cmd = cTextManager.getChatEditorCmd(player);

	// A trailing "?" gets "<>-<>" appended, so "help?" is sent as "help?<>-<>".
	final String message = event.getMessage().endsWith("?") ? event.getMessage() + "<>-<>" : event.getMessage();
	// The chat event may fire off the main thread, so the command is scheduled with runTask rather
	// than run here.
	if (cmd != null)
	    Bukkit.getScheduler().runTask(plugin, new Runnable() {

		@Override
		public void run() {
		    player.performCommand(cmd + message);
		}
	    });

	// The editor state is cleared and the chat cancelled even when no command is stored, so the
	// message never reaches chat.
	cTextManager.removeChatEditor(player);
	event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onShadowCommand(PlayerCommandPreprocessEvent event) {

	if (event.isCancelled())
	    return;

	Player player = event.getPlayer();
	String msg = event.getMessage();

	if (!msg.startsWith("/cmi shadowcmd "))
	    return;

	event.setCancelled(true);

	// For "/cmi shadowcmd warp" the name is "warp"; a null lookup leaves the command cancelled
	// with nothing run.
	String name = msg.substring("/cmi shadowcmd ".length(), msg.length());
	ShadowCommandInfo shadowCommand = plugin.getCTextManager().getShadowCommand(player, name);

	if (shadowCommand != null) {
	    String command = shadowCommand.getCmd();

	    Snd snd = new Snd(player, player);

	    command = plugin.getLM().updateSnd(snd, command);

	    switch (shadowCommand.getType()) {
	    case Console:

		command = plugin.getPlaceholderAPIManager().translateOwnPlaceHolder(player, command);
		ServerCommandEvent consoleEvent = new ServerCommandEvent(plugin.getServer().getConsoleSender(), command);
		plugin.getServer().getPluginManager().callEvent(consoleEvent);

		if (consoleEvent.isCancelled())
		    return;

		// Dispatches the event's command, not the local one, so changes made by listeners take
		// effect.
		plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), consoleEvent.getCommand());

		break;
	    case Player:

		command = plugin.getPlaceholderAPIManager().translateOwnPlaceHolder(player, command);

		PlayerCommandPreprocessEvent preprocessEvent = new PlayerCommandPreprocessEvent(player, "/" + command);
		plugin.getServer().getPluginManager().callEvent(preprocessEvent);

		if (preprocessEvent.isCancelled())
		    return;

		player.performCommand(command);


		break;
	    default:
		break;
	    }

	}
    }
}
