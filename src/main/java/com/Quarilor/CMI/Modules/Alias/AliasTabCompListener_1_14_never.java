/*
 * Adds tab-completion suggestions for typed custom aliases. The buffer, without any leading slash,
 * is looked up as an alias. The text after the alias's base command is split into arguments and
 * passed to the tab completer under that base command. Its suggestions are appended to the
 * completions already in the event.
 */
package com.Quarilor.CMI.Modules.Alias;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CommandAlias;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.TabCompleteEvent;

public class AliasTabCompListener_1_14_never implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void PlayerChatTabCompleteEvent(TabCompleteEvent event) {

        // Work with the buffer without a leading /
        String buffer = (event.getBuffer().startsWith("/") ? event.getBuffer().substring(1) : event.getBuffer());
        CommandAlias alias = CMI.getInstance().getAliasManager().getAliasForCommand(buffer);

        if (alias == null || alias.getAlias() == null || buffer == null)
            return;

        String aliasBase = alias.getAliasBaseCommand();

        // Arguments typed after the alias base command
        String args = buffer.substring(aliasBase.length(), buffer.length());
        args = args.startsWith(" ") ? args.substring(1) : args;

        // With base "home" and buffer "home a b", args is "a b" and pargs is [a, b]; with nothing
        // typed after the base, pargs is one empty string.
        String[] pargs = args.split(" ");

        List<String> sug = CMI.getInstance().getTab().get(event.getSender(), aliasBase, "CMICustomAlias", pargs);
        if (sug == null)
            return;

        List<String> list = new ArrayList<String>(event.getCompletions());
        list.addAll(sug);
        event.setCompletions(list);
    }

}
