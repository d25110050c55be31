/*
 * Lists or changes a player's vanish settings. With only a name, every VanishAction is shown with
 * its current state. With a setting name, that setting is set to the given true/false or flipped,
 * then the user is queued for a delayed save. isVanished is routed through the vanish manager; the
 * others are stored directly on the user's vanish data.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

/**
 * Shows or changes what a player's vanish does; isVanished hides the player from those who may
 * not see vanished players.
 */
public class vanishedit implements Cmd {

    /**
     * The vanish settings in the order they are saved; each has its default.
     */
    public enum VanishAction {
	/**
	 * All three defaults are false; isEnabled exposes them.
	 */
	isVanished(false), noisyChest(false), PrivateMessages(false);

	private final boolean enabled;

	VanishAction(boolean enabled) {
	    this.enabled = enabled;
	}

	public boolean isEnabled() {
	    return enabled;
	}

	/**
	 * Matches names ignoring case, so noisychest finds noisyChest; returns null when nothing
	 * matches, which perform turns into noAction.
	 */
	public static VanishAction getByName(String name) {
	    for (VanishAction one : values())
		if (one.name().equalsIgnoreCase(name))
		    return one;
	    return null;
	}
    }

    @Override
    public void getExtra(ConfigReader c) {
	c.get("list", "&e[action]: &6[state]");
	c.get("changed", "&e[action] set to &6[state]&e for &3[playerDisplayName]");
	c.get("noAction", "&cNo vanish setting by this name");
    }

    @Override
    @CAnnotation(info = "&eShow or change a player's vanish settings", args = "[playerName] (action) (true/false)", tab = { "playername", "isVanished%%noisyChest%%PrivateMessages", "true%%false" },
	regVar = { 1, 2, 3 }, consoleVar = { 1, 2, 3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	CMIUser user = plugin.getUser(sender, args[0], this);
	if (user == null)
	    return null;
	Snd snd = new Snd().setSender(sender).setTarget(user);
	// With only a name, every setting is listed and nothing is changed or saved.
	if (args.length == 1) {
	    for (VanishAction one : VanishAction.values())
		plugin.info(this, sender, "list", "[action]", one.name(), "[state]", user.getVanish().is(one));
	    return true;
	}
	VanishAction action = VanishAction.getByName(args[1]);
	if (action == null) {
	    plugin.info(this, sender, "noAction");
	    return null;
	}
	// Boolean.parseBoolean is true only for 'true' in any case, so any other word, e.g. 'yes',
	// sets false; without a third argument the current state is flipped.
	boolean state = args.length > 2 ? Boolean.parseBoolean(args[2]) : !user.getVanish().is(action);
	// isVanished goes through the vanish manager, which hides the player; the other settings are
	// only stored on the user's vanish data.
	if (action == VanishAction.isVanished)
	    plugin.getVanishManager().setVanished(user, state);
	else
	    user.getVanish().set(action, state);
	// Saved after either branch.
	user.addForDelayedSave();
	plugin.info(this, sender, "changed", snd, "[action]", action.name(), "[state]", state);
	return true;
    }
}
