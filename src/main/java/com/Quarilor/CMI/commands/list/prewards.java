/*
 * Lists a user's playtime rewards and, when a "-c:" argument names a reward, first tries to claim
 * it. perform resolves the target user and, for a named reward, checks permissions and play time
 * before running the reward's commands and queueing a database save. It then prints the repeating
 * rewards with the time left and any claim buttons, followed by the unclaimed one-time rewards.
 * Repeating rewards rely on a per-user map from each reward to the play time its progress is
 * counted from, and both the claim step and the listing read and move that value. Each claim
 * button re-runs this command with "-c:<reward>".
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.PlayTimeRewards.PTROneTime;
import com.Quarilor.CMI.Modules.PlayTimeRewards.PTRRepeat;
import com.Quarilor.CMI.Modules.PlayTimeRewards.PlayTimeRewardsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class prewards implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	// Message defaults used by perform; the [place], [rewardName], [time] and [amount]
	// placeholders are filled there through getIM.
	c.get("list", "&e[place]. &6[rewardName] &ereward in &6[time]");
	c.get("listNoStack", "&e[place]. &6[rewardName]");
	c.get("listOneTime", "&e[place]. &6[rewardName]");
	c.get("claim", " &2Claim!");
	c.get("claimAmount", " &2Claim(x[amount])!");
	c.get("claimHover", "&2Click to Claim reward!");
	c.get("inform", "!actionbar!&2You have unclaimed rewards waiting for you! /prewards");
    }

    @Override
    @CAnnotation(others = true, regVar = { 0, 1, 2 },
    consoleVar = { 1, 2 }, alias = true, priority = 48,
    info = "&eCheck playtime rewards",
    args = "(playerName)",
    tab = "playername",
    explanation = {})
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String playerName = null;
	String rewardName = null;

	// The first argument, whatever it is, becomes the player name, and later arguments starting
	// with "-c:" set the reward to claim, e.g. "Alex -c:daily" gives playerName "Alex" and
	// rewardName "daily".
	for (String arg : args) {
	    if (playerName == null) {
		playerName = arg;
	    } else if (arg.startsWith("-c:")) {
		rewardName = arg.substring("-c:".length());
	    }
	}

	CMIUser target = plugin.getUser(sender, playerName, this);
	if (target == null) {
	    return null;
	}

	// Maps each repeating reward to the play time from which its next payout is counted.
	HashMap<PTRRepeat, Long> performed = target.getRepeatableRewards();
	Set<PTROneTime> claimedOneTime = target.getOneTimeRewards();

	long timePlayed = target.getTotalPlayTime(false);

	// Claiming for another user needs the "prewards claim" others permission; without it the
	// command ends with null.
	if (rewardName != null) {
	    if (!target.getName().equals(sender.getName()) && !PermissionsManager.CMIPerm.command_$1_others_$2.hasPermission(sender, true, new String[] { "prewards", "claim" })) {
		return null;
	    }

	    PTROneTime one = plugin.getPlayTimeRewardManager().getOneTimeRewardByName(rewardName);
	    PTRRepeat repeat = plugin.getPlayTimeRewardManager().getRepeatingRewardByName(rewardName);

	    if (one != null || repeat != null) {
		// When rewards require permission, the node is built from the one-time reward's stored
		// name, or otherwise from the typed name, lowercased.
		if (PlayTimeRewardsManager.RequiresPermission && !PermissionsManager.CMIPerm.prewards_$1.hasPermission(sender, new String[] { one != null ? one.getName().toLowerCase() : rewardName.toLowerCase() })) {
		    return null;
		}
		// Claims only happen for online targets; for offline targets the command goes straight to
		// the listing.
		if (target.isOnline()) {

		    if (one != null) {
			// A one-time reward is refused if it was already claimed or if its pay-for play time
			// is still above timePlayed.
			if (claimedOneTime.contains(one)) {
			    return false;
			}

			if (one.getPayFor() > timePlayed) {
			    return false;
			}

			// The commands run first, then the reward is marked claimed and the user is queued for
			// saving.
			one.performCommands(target.getPlayer());
			target.getOneTimeRewards().add(one);
			plugin.getDbManager().addForPlayTimeRewardSave(target);
		    } else if (repeat != null) {
			// Auto-claim repeating rewards cannot be claimed by hand.
			if (repeat.isAutoClaim()) {
			    return false;
			}

			Long time = performed.get(repeat);
			// With no start recorded yet, the current play time becomes the start and the command
			// ends without paying and without listing.
			if (time == null) {
			    performed.put(repeat, timePlayed);
			    return true;
			}

			// Time spent afk does not count towards reward progress
			long afkMillis = 0L;
			// Afk time is measured from the play-time manager's recorded afk action if there is
			// one, otherwise from the afk manager's last action, and the recorded afk action is
			// then refreshed through updateAfkAction.
			if (plugin.getPlayTimeRewardManager().isExcludeAfk() && target.isAfk()) {
			    Long afkStart = plugin.getAfkManager().getLastAction(target);
			    if (afkStart != null) {

				Long lastAction = plugin.getPlayTimeRewardManager().getAfkAction(target);
				if (lastAction != null) {
				    afkMillis = System.currentTimeMillis() - lastAction.longValue();
				} else {
				    afkMillis = System.currentTimeMillis() - afkStart.longValue();
				}
				plugin.getPlayTimeRewardManager().updateAfkAction(target);
			    } else if (target.isAfk()) {
				plugin.getAfkManager().updateUser(target);
			    }
			}

			// Moving the start forward by the afk time, capped at timePlayed, removes afk time
			// from progress, e.g. start 10000 plus afk 3000 gives 13000.
			if (plugin.getPlayTimeRewardManager().isExcludeAfk() && target.isAfk()) {
			    time += afkMillis;
			    if (time > timePlayed) {
				time = timePlayed;
			    }
			    performed.put(repeat, time);
			}
			// Fewer than one whole period since the start means nothing is due, e.g. payEvery
			// 3600000 with 5000000 elapsed gives 1 and the claim goes ahead.
			if (((int) (((timePlayed - time) / repeat.getPayEvery().doubleValue()))) < 1) {
			    return false;
			}

			long payEvery = repeat.getPayEvery();
			// Without stacking, the start jumps to now and any extra periods are dropped; with
			// stacking it moves forward one period, capped at timePlayed. For start 0, period 1000
			// and 3500 played, stacking gives 1000 (two periods still due) and non-stacking gives
			// 3500.
			if (!repeat.isStackRewards()) {
			    time = timePlayed;
			} else {
			    time = (time + payEvery > timePlayed ? timePlayed : time + payEvery);
			}
			target.getRepeatableRewards().put(repeat, time);
			plugin.getDbManager().addForPlayTimeRewardSave(target);
			repeat.performCommands(target.getPlayer());
		    }
		}
	    }
	}

	// place numbers the printed lines across both sections.
	int place = 0;
	plugin.sendMessage(sender, LC.info_Spliter);

	// Read again after a possible claim; timePlayed keeps the earlier value for the comparisons
	// below.
	long currentPlayTime = target.getTotalPlayTime(false);

	// Same afk adjustment as in the claim step; it is worked out once and applied to every
	// repeating reward below.
	long afkMillis = 0L;
	if (plugin.getPlayTimeRewardManager().isExcludeAfk() && target.isAfk()) {

	    Long afkStart = plugin.getAfkManager().getLastAction(target);
	    if (afkStart != null) {
		Long lastAction = plugin.getPlayTimeRewardManager().getAfkAction(target);
		if (lastAction != null) {
		    afkMillis = System.currentTimeMillis() - lastAction.longValue();
		} else {
		    afkMillis = System.currentTimeMillis() - afkStart.longValue();
		}
		plugin.getPlayTimeRewardManager().updateAfkAction(target);

	    } else if (target.isAfk()) {
		plugin.getAfkManager().updateUser(target);
	    }
	}

	for (Map.Entry<String, PTRRepeat> one : plugin.getPlayTimeRewardManager().getRepeatableRewards().entrySet()) {

	    Long lastTime = target.getRepeatableRewards().get(one.getValue());

	    if (PlayTimeRewardsManager.RequiresPermission && !PermissionsManager.CMIPerm.prewards_$1.hasPermission(sender, new String[] { one.getKey().toLowerCase() })) {
		continue;
	    }

	    if (lastTime == null) {
		target.getRepeatableRewards().put(one.getValue(), timePlayed);
		lastTime = timePlayed;
	    }
	    ++place;

	    RawMessage rm = new RawMessage();
	    PTRRepeat ptr = one.getValue();
	    Long time = performed.get(ptr);

	    // A reward with no start in performed gets the current play time as its start and is not
	    // printed this time.
	    if (time == null) {
		performed.put(ptr, currentPlayTime);
		continue;
	    }

	    if (plugin.getPlayTimeRewardManager().isExcludeAfk() && target.isAfk()) {
		time += afkMillis;
		if (time > timePlayed) {
		    time = timePlayed;
		}
		performed.put(ptr, time);
	    }

	    // amount is the number of whole periods due, and timeLeft is the time until the next one.
	    // For period 1000, start 0 and 3500 played: amount 3, timeLeft 1000 - (3500 - 3000) = 500.
	    int amount = (int) ((currentPlayTime - time) / ptr.getPayEvery().doubleValue());

	    long timeLeft = ptr.getPayEvery() - (currentPlayTime - (time + amount * ptr.getPayEvery()));

	    // Rewards claimed by hand with at least one period due get a claim button. Stacking
	    // rewards use the "list" line with the time, non-stacking ones use "listNoStack", and the
	    // x[amount] form appears only for stacking rewards with more than one period due.
	    if (!one.getValue().isAutoClaim() && amount >= 1) {
		if (one.getValue().isStackRewards()) {
		    rm.add(plugin.getIM(this, "list", "[place]", place, "[rewardName]", one.getValue().getDisplayName(), "[time]", plugin.getTimeManager().to24hourShort(timeLeft)), one.getValue().getDescription());
		} else {
		    rm.add(plugin.getIM(this, "listNoStack", "[place]", place, "[rewardName]", one.getValue().getDisplayName(), "[time]", plugin.getTimeManager().to24hourShort(timeLeft)), one.getValue().getDescription());
		}

		if (amount > 1 && one.getValue().isStackRewards()) {
		    rm.add(plugin.getIM(this, "claimAmount", "[amount]", amount), plugin.getIM(this, "claimHover"), plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + target.getName() + " " + "-c:" + one.getKey());
		} else if (amount > 0) {
		    rm.add(plugin.getIM(this, "claim"), plugin.getIM(this, "claimHover"), plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + target.getName() + " " + "-c:" + one.getKey());
		}
	    } else {
		// Auto-claim rewards, or rewards with nothing due, show only the time until the next
		// payout.
		rm.add(plugin.getIM(this, "list", "[place]", place, "[rewardName]", one.getValue().getDisplayName(), "[time]", plugin.getTimeManager().to24hourShort(timeLeft)), one.getValue().getDescription());
	    }

	    rm.show(sender);
	}

	// placeOne counts one-time rewards that are not yet reached; all of them are counted, but only
	// the first getOneTimeAmount are printed.
	int placeOne = 0;
	// One-time rewards are keyed by the play time they require; rewards the user already claimed
	// are skipped.
	for (Map.Entry<Long, PTROneTime> one : plugin.getPlayTimeRewardManager().getOneTimeRewards().entrySet()) {

	    if (target.getOneTimeRewards().contains(one.getValue())) {
		continue;
	    }

	    if (PlayTimeRewardsManager.RequiresPermission && !PermissionsManager.CMIPerm.prewards_$1.hasPermission(sender, new String[] { one.getValue().getName().toLowerCase() })) {
		continue;
	    }

	    ++place;

	    RawMessage rm = new RawMessage();
	    // A positive gap means the reward is still ahead and the gap is shown as time left;
	    // otherwise it has been reached and gets a claim button unless it is auto-claim and
	    // isClaimedReward is true.
	    if (one.getKey() - timePlayed > 0L) {
		if (placeOne < plugin.getPlayTimeRewardManager().getOneTimeAmount()) {
		    rm.add(plugin.getIM(this, "list", "[place]", place, "[rewardName]", one.getValue().getDisplayName(), "[time]", plugin.getTimeManager().to24hourShort(one.getKey() - timePlayed)), one.getValue().getDescription());
		}
		++placeOne;
	    } else {
		if (!one.getValue().isAutoClaim() || (one.getValue().isAutoClaim() && !target.isClaimedReward(one.getValue()))) {
		    rm.add(plugin.getIM(this, "listOneTime", "[place]", place, "[rewardName]", one.getValue().getDisplayName(), "[time]", plugin.getTimeManager().to24hourShort(one.getKey() - timePlayed)), one.getValue().getDescription());
		    rm.add(plugin.getIM(this, "claim"), plugin.getIM(this, "claimHover"), plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + target.getName() + " " + "-c:" + one.getValue().getName());
		}
	    }

	    rm.show(sender);
	}

	// The nothing-to-show notice appears only when both counters stay at zero.
	if (place == 0 && placeOne == 0) {
	    plugin.sendMessage(sender, LC.info_nothingToShow);
	}
	plugin.sendMessage(sender, LC.info_Spliter);
	return true;
    }
}
