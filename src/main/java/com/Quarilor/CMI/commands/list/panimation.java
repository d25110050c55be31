/*
 * Plays a named particle animation by passing the animation text and the resolved player to the
 * particle manager.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class panimation implements Cmd {

    @Override
    @CAnnotation(priority = 115,
	info = "&ePlay custom particle animation",
	args = "",
	regVar = 1,
	consoleVar = 1,
	explanation = "Information on usage can be found at http://www.plugin-docs.example/cmi/extra/particles/",
	others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String animationName = null;

	String playerName = null;
	// Words containing ':' or ';' become the animation text and other words the player name, with
	// later words replacing earlier ones. A "target:" section overrides the player, so
	// "a:b;target:Steve;c" selects Steve.
	for (String one : args) {
	    if (one.contains(":") || one.contains(";"))
		animationName = one;
	    else
		playerName = one;

	    if (one.contains("target:")) {
		try {
		    String pName = one.split("target:")[1];
		    pName = pName.split(";")[0];
		    playerName = pName;
		} catch (Exception e) {
		}
	    }
	}

	// The target may resolve to null, and show is still called with it.
	CMIUser user = plugin.getUser(sender, playerName, this, false, true);
	Player sTarget = user != null ? user.getPlayer(false) : null;

	plugin.getParticleManager().show(animationName, sTarget);

	return true;
    }

    @Override
    public void getExtra(ConfigReader c) {

    }

}
