/*
 * Mutes public chat for everyone until a parsed time, one hour by default, and announces it unless
 * silent. Each argument is tried as a time range, and the last one that parses sets the duration
 * in seconds. The expiry is stored as an absolute timestamp on the chat format manager.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.TimeManager;

import org.bukkit.command.CommandSender;

public class mutechat implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("mutedFor", "&ePublic chat muted for &6[time]");
	c.get("isMuted", "!actionbar!&ePublic chat is muted for &6[time]");
    }

    @Override
    @CAnnotation(priority = 240, info = "&ePrevent public messages", args = "(time) (-s)", tab = {}, explanation = {
	"Examples: ", "/cmi mutechat 1m", "/cmi mutechat 1h " }, regVar = { 0, 1, 2 }, consoleVar = { 0, 1, 2 }, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {

	Long time = (long) 3600;
	boolean silent = false;

	for (String one : args) {
	    try {
		Long stime = TimeManager.timeModifier.getTimeRangeFromString(one);
		if (stime != null) {
		    time = stime;
		    continue;
		}
	    } catch (Exception e) {
		// "-s" only works for senders who hold the silent permission.
		if (one.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender, false)) {
		    silent = true;
		}
	    }
	}
	// A negative duration becomes 0, so chat unmutes at once. Seconds become milliseconds: 60
	// gives now + 60,000.
	time = time > 0 ? time : 0;
	plugin.getChatFormatManager().setChatMutedUntil(System.currentTimeMillis() + time * 1000);

	if (!silent) {
	    // The sender gets a direct notice, and the same text is broadcast.
	    plugin.info(this, sender, "mutedFor", "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
	    plugin.broadcastMessage(sender, plugin.getIM(this, "mutedFor", "[time]", plugin.getTimeManager().to24hourShort(time * 1000)), false);
	}
	return true;
    }

}
