/*
 * Wraps a map of command name to last-use time without copying it, so changes made through getList
 * reach the map the caller passed in.
 */
package com.Quarilor.CMI.Modules.Cooldowns;

import java.util.Map;

/**
 * A player's command cooldowns: when each command was last used.
 */
public class CommandCooldowns {

    private final Map<String, Long> used;

    public CommandCooldowns(Map<String, Long> used) {
	this.used = used;
    }

    /**
     * The commands by name with the time each was last used; clearing it ends every cooldown.
     */
    public Map<String, Long> getList() {
	return used;
    }
}
