package com.Quarilor.CMI.Modules.SpecializedCommands;

import java.util.List;

import org.bukkit.Bukkit;

/**
 * Runs lists of commands that settings give, such as the ones at warning counts.
 */
public class SpecializedCommandManager {

    /**
     * Runs each command from the console; a leading slash is dropped.
     */
    public void processCmds(List<String> cmds) {
	for (String one : cmds) {
	    if (one == null || one.isEmpty())
		continue;
	    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), one.startsWith("/") ? one.substring(1) : one);
	}
    }
}
