/*
 * Expands custom aliases typed by players and sends commands to command spies. onCommand runs at
 * NORMAL priority: it checks the alias permission and fills the alias's commands with the typed
 * arguments and placeholders. It then either rewrites the message to a single command or cancels
 * the event and runs the list itself. onCommandSpy runs later at MONITOR, so it sees any rewritten
 * message and skips cancelled events; cancelled alias runs are sent to spies inside onCommand
 * instead. Any player quit clears the alias manager's cache.
 */
package com.Quarilor.CMI.Modules.Alias;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CommandAlias;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.list.attachcommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class onPreprocessCommand implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void onCommand(PlayerCommandPreprocessEvent event) {

        if (event.isCancelled())
            return;

        Player p = event.getPlayer();

        // Runs for every uncancelled command, before the alias lookup, so any typed command takes
        // the player out of the chat editor.
        CMI.getInstance().getCTextManager().removeChatEditor(p);

        String remainder = event.getMessage().startsWith("/") ? event.getMessage().substring(1) : event.getMessage();
        // typedCommand keeps the whole command without the slash, while remainder is cut down to the
        // argument text below.
        String typedCommand = remainder;

        CommandAlias alias = CMI.getInstance().getAliasManager().getAliasForCommand(remainder);

        if (alias == null || alias.getAlias() == null || remainder == null)
            return;

        if (alias.isRequiresPerm()) {

            CMI plugin = CMI.getInstance();

            if (!PermissionsManager.CMIPerm.customalias_$1.hasPermission(p, alias.getAliasAsOneWordNS())) {
                // The permission node is shown with the message only when the config flag is on or
                // the player has the permission-on-error permission; the console is told either
                // way, and the event is cancelled so nothing runs.
                boolean error = (plugin.getConfigManager().isPermisionOnError() || PermissionsManager.CMIPerm.permisiononerror.hasPermission(p));

                RawMessage rm = new RawMessage();
                rm.add(plugin.getMsg(LC.info_NoPermission), error ? "&2" + plugin.getCommandManager().getLabel() + ".customalias." + alias.getAliasAsOneWordNS() : null);
                rm.show(p);

                ConsoleCommandSender sender = Bukkit.getServer().getConsoleSender();
                Snd f = new Snd().setSender(sender).setTarget(p);
                plugin.sendMessage(sender, plugin.getMsg(LC.info_NoPlayerPermission, f, "[permission]", CMI.getInstance().getCommandManager().getLabel() + ".customalias." + alias.getAliasAsOneWordNS()), false);

                event.setCancelled(true);
                return;
            }
        }
        // Strips the alias name: for alias "gm" and typed "gm 1", remainder becomes " 1", which
        // splits into ["", "1"]; with no arguments, args holds one empty string.
        if (remainder.length() >= alias.getAlias().length())
            remainder = remainder.substring(alias.getAlias().length());

        List<String> args = new ArrayList<String>();
        if (remainder.contains(" ")) {
            args.addAll(Arrays.asList(remainder.split(" ")));
        } else
            args.add(remainder);

        List<String> cmds = new ArrayList<String>(alias.getCommands());

        cmds = CMI.getInstance().getAliasManager().updateCommands(args, cmds);

        Snd fr = new Snd().setSender(p).setTarget(p);
        for (int q = 0; q < cmds.size(); q++) {
            String newCmd = cmds.get(q);
            // Commands starting with the attachcommand subcommand are kept unchanged; all others
            // get sender and target placeholders filled for this player.
            if (!newCmd.startsWith(CMI.getInstance().getCommandManager().getLabel() + " " + attachcommand.class.getSimpleName()))
                newCmd = CMI.getInstance().getLM().updateSnd(fr, newCmd);

            cmds.set(q, newCmd);
        }

        // No commands, several commands, or a specialized one are run as the player by the
        // specialized command manager, and the event is cancelled. A single plain command replaces
        // the message so the server dispatches it normally. The first branch compares the prefix
        // case-sensitively, the second in lower case.
        if (cmds.isEmpty() || cmds.size() != 1 || CMI.getInstance().getSpecializedCommandManager().isSpecializedCommand(cmds.get(0))) {
            if (alias.getAlias().equalsIgnoreCase(typedCommand) || typedCommand.startsWith(alias.getAlias())) {
                event.setCancelled(true);
                CMI.getInstance().getPlayerManager().sendMessageToCommandSpies(p, event.getMessage());
                CMI.getInstance().getSpecializedCommandManager().processAliasCmdsAsPlayer(cmds, p);
            }
        } else {
            String command = cmds.get(0);
            if (alias.getAlias().equalsIgnoreCase(typedCommand) || typedCommand.toLowerCase().startsWith(alias.getAlias().toLowerCase()))
                event.setMessage("/" + command);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommandSpy(PlayerCommandPreprocessEvent event) {

        if (event.isCancelled())
            return;

        String message2 = event.getMessage().startsWith("/") ? event.getMessage().substring(1) : event.getMessage();

        CommandAlias alias = CMI.getInstance().getAliasManager().getAliasForCommand(message2);
        if (alias != null)
            return;

        CMI.getInstance().getPlayerManager().sendMessageToCommandSpies(event.getPlayer(), event.getMessage());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void PlayerQuitEvent(PlayerQuitEvent event) {
        CMI.getInstance().getAliasManager().clearCache();
    }

}
