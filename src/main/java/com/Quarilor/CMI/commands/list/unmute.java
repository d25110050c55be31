/*
 * Lifts both the normal and the shadow mute from one player, with an optional -s flag that hides
 * all feedback when the sender has the silent permission. The arguments are scanned once: -s is
 * taken as a flag, and the first other word becomes the target name passed to getUser.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class unmute implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("notMuted", "&ePlayer is not muted");
	config.get("unmuted", "&ePlayer can talk now");
	config.get("unmutedTarget", "&eYou can talk now");
    }

    @CAnnotation(priority = 240, info = "&eUnmute player", args = "[playerName] (-s)", tab = {}, explanation = {}, consoleVar = {1, 2}, regVar = {1, 2}, others = false)
    @Override
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        String targetName = null;
        boolean silent = false;
        for (String one : args) {
	    switch (one.toLowerCase()) {
            case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		// -s is skipped even without the permission, so it never becomes the target name.
		continue;
	    default:
		break;
	    }
            if (targetName == null)
		targetName = one;
        }

        CMIUser user = plugin.getUser(sender, targetName, this, true, false);

        if (user == null)
	    return null;

        if (user.isMuted() || user.isShadowMuted()) {
	    if (!silent)
		plugin.info(this, sender, "unmuted");
	    // A shadow-muted target gets no message, so lifting a shadow mute stays unseen by that
	    // player.
	    if (!silent && user.isOnline() && !user.isShadowMuted())
		plugin.info(this, user, "unmutedTarget");
	    // Both expiry times are cleared, whichever of the two mutes was active.
	    user.setMutedUntil(null);
	    user.setShadowMutedUntil(null);
        } else {
	    if (!silent)
		plugin.info(this, sender, "notMuted");
        }

	return true;
    }
}
