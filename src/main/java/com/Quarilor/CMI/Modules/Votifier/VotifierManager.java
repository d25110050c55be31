/*
 * The constructor reads the reward commands and ranks every user with at least one vote.
 * processVote adds one vote, queues the user for saving, re-ranks, and runs each reward command
 * from the console with the player and service names filled in. The ranking is a plain list sorted
 * after each change.
 */
package com.Quarilor.CMI.Modules.Votifier;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Votes of users: a vote counts one up and runs the reward commands of Votifier.Commands
 * ([playerName] and [serviceName] filled); users are kept ranked by their votes.
 */
public class VotifierManager {

    private final CMI plugin;
    private final List<CMIUser> top = new ArrayList<>();
    private List<String> commands;

    public VotifierManager(CMI plugin) {
	this.plugin = plugin;
	plugin.getConfigManager().getConfig().addComment("Votifier.Commands", "Console commands run for each vote");
	// An empty list when none are configured, so a vote then only counts.
	commands = plugin.getConfigManager().getConfig().get("Votifier.Commands", new ArrayList<String>());
	plugin.getConfigManager().getConfig().save();
	for (CMIUser one : plugin.getPlayerManager().getAllUsers().values())
	    if (one.getVotifierVotes() > 0)
		top.add(one);
	updateTopList();
    }

    public void processVote(CMIUser user, String serviceName) {
	user.setVotifierVotes(user.getVotifierVotes() + 1);
	user.addForDelayedSave();
	updateVoteCountList(user);
	updateTopList();
	for (String one : commands)
	    plugin.performCommand(plugin.getServer().getConsoleSender(), one.replace("[playerName]", user.getName()).replace("[serviceName]", serviceName == null ? "" : serviceName));
    }

    /**
     * Keeps the user among those ranked while they have votes.
     */
    public void updateVoteCountList(CMIUser user) {
	// Removed before re-adding, so a user is never listed twice.
	top.remove(user);
	if (user.getVotifierVotes() > 0)
	    top.add(user);
    }

    public void updateTopList() {
	// Most votes first; List.sort is stable, so users with equal votes keep their current order.
	top.sort((a, b) -> Integer.compare(b.getVotifierVotes(), a.getVotifierVotes()));
    }

    /**
     * Users with votes, most votes first.
     */
    public List<CMIUser> getTop() {
	// The live list, not a copy.
	return top;
    }
}
