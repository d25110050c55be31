/*
 * Holds one play time reward read from config and runs its commands for a player.
 * PlayTimeRewardsManager keeps these in a map keyed by the play time they need and checks that
 * time against a user's total play time. It calls performCommands when the reward is paid.
 */
package com.Quarilor.CMI.Modules.PlayTimeRewards;

import com.Quarilor.CMI.CMI;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * A play time reward paid once, after PayFor of play time: console commands with [playerName].
 */
public class PTROneTime {

    private final String name;
    private final String displayName;
    private final List<String> description;
    private final long payFor;
    private final boolean autoClaim;
    private final List<String> commands;

    public PTROneTime(String name, String displayName, List<String> description, long payFor, boolean autoClaim, List<String> commands) {
	this.name = name;
	this.displayName = displayName;
	this.description = description;
	this.payFor = payFor;
	this.autoClaim = autoClaim;
	this.commands = commands;
    }

    public String getName() {
	return name;
    }

    public String getDisplayName() {
	return displayName;
    }

    /**
     * The lines shown when hovering the reward.
     */
    public String getDescription() {
	// Lines are joined with line breaks; an empty list gives an empty string.
	return String.join("\n", description);
    }

    /**
     * Play time needed, in milliseconds.
     */
    public long getPayFor() {
	return payFor;
    }

    public boolean isAutoClaim() {
	return autoClaim;
    }

    public void performCommands(Player player) {
	if (player == null)
	    return;
	CMI plugin = CMI.getInstance();
	// Each command runs from the console in list order, with every [playerName] replaced by the
	// player's name.
	for (String one : commands)
	    plugin.performCommand(plugin.getServer().getConsoleSender(), one.replace("[playerName]", player.getName()));
    }
}
