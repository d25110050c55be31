/*
 * Expands custom aliases typed at the server console or over a remote console connection. The
 * steps match the player handler but have no permission check and send nothing to command spies.
 * Each handler strips a leading slash, looks up the alias and splits the text after the alias name
 * into arguments. It fills the alias's commands with those arguments and the sender's
 * placeholders. It then either replaces the typed command with a single plain command or cancels
 * the event and runs the list through the specialized command manager.
 */
package com.Quarilor.CMI.Modules.Alias;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CommandAlias;
import com.Quarilor.CMI.Containers.Snd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.RemoteServerCommandEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class onServerPreprocessCommand implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void onConsoleCommand(ServerCommandEvent event) {

        if (event.isCancelled())
            return;

        String remainder = event.getCommand().startsWith("/") ? event.getCommand().substring(1) : event.getCommand();
        String typedCommand = remainder;

        CommandAlias alias = CMI.getInstance().getAliasManager().getAliasForCommand(remainder);
        if (alias == null || alias.getAlias() == null || remainder == null)
            return;

        // For alias "bc" and input "bc hi", remainder becomes " hi" and args is ["", "hi"]; input
        // "bc" alone gives args [""].
        remainder = remainder.substring(alias.getAlias().length());

        List<String> args = new ArrayList<String>();
        if (remainder.contains(" ")) {
            args.addAll(Arrays.asList(remainder.split(" ")));
        } else
            args.add(remainder);

        List<String> cmds = new ArrayList<String>(alias.getCommands());

        cmds = CMI.getInstance().getAliasManager().updateCommands(args, cmds);

        // The sender is both sender and target for placeholders, and every command is filled,
        // without the attachcommand exception the player handler makes.
        Snd fr = new Snd().setSender(event.getSender()).setTarget(event.getSender());
        for (int q = 0; q < cmds.size(); q++) {
            cmds.set(q, CMI.getInstance().getLM().updateSnd(fr, cmds.get(q)));
        }

        // Console runs go through processCmds without a sender, while the remote handler passes
        // its sender.
        if (cmds.isEmpty() || cmds.size() != 1 || CMI.getInstance().getSpecializedCommandManager().isSpecializedCommand(cmds.get(0))) {
            if (alias.getAlias().equalsIgnoreCase(typedCommand) || typedCommand.startsWith(alias.getAlias())) {
                event.setCancelled(true);
                CMI.getInstance().getSpecializedCommandManager().processCmds(cmds);
            }
        } else {
            String command = cmds.get(0);
            if (alias.getAlias().equalsIgnoreCase(typedCommand) || typedCommand.startsWith(alias.getAlias()))
                event.setCommand(command);
        }
    }

    /**
     * With ignoreCancelled set, Bukkit does not call this handler for events another listener has
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void RemoteServerCommandEvent(RemoteServerCommandEvent event) {

        if (event.isCancelled())
            return;

        String remainder = event.getCommand().startsWith("/") ? event.getCommand().substring(1) : event.getCommand();
        String typedCommand = remainder;

        CommandAlias alias = CMI.getInstance().getAliasManager().getAliasForCommand(remainder);
        if (alias == null || alias.getAlias() == null || remainder == null)
            return;

        remainder = remainder.substring(alias.getAlias().length());

        List<String> args = new ArrayList<String>();
        if (remainder.contains(" ")) {
            args.addAll(Arrays.asList(remainder.split(" ")));
        } else
            args.add(remainder);

        List<String> cmds = new ArrayList<String>(alias.getCommands());

        cmds = CMI.getInstance().getAliasManager().updateCommands(args, cmds);

        Snd fr = new Snd().setSender(event.getSender()).setTarget(event.getSender());
        for (int q = 0; q < cmds.size(); q++) {
            cmds.set(q, CMI.getInstance().getLM().updateSnd(fr, cmds.get(q)));
        }

        if (cmds.isEmpty() || cmds.size() != 1 || CMI.getInstance().getSpecializedCommandManager().isSpecializedCommand(cmds.get(0))) {
            // Unlike the console handler, the remote list runs only for aliases with no command
            // name set, and the typed text is lower-cased before the prefix test against the alias
            // as stored.
            if (alias.getCmiCommandName() == null && typedCommand.toLowerCase().startsWith(alias.getAlias())) {
                event.setCancelled(true);
                CMI.getInstance().getSpecializedCommandManager().processCmds(cmds, event.getSender());
            }
        } else {
            String command = cmds.get(0);
            // The text is rewritten when the command equals the alias or starts with it,
            // the same as in the console handler.
            if (alias.getAlias().equalsIgnoreCase(typedCommand) || typedCommand.startsWith(alias.getAlias()))
                event.setCommand(command);
        }
    }

}
