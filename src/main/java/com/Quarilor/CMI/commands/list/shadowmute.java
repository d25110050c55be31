/*
 * Mutes a player until a set time without telling them. The target user's shadow-mute deadline is
 * set and any regular mute is cleared; the target gets no message. Arguments are order-free: a
 * known user name, a time span, the "-s" flag and free reason text. The duration defaults to one
 * hour. The change is queued for a delayed save, and unless "-s" is given, only the sender sees a
 * confirmation.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.TimeManager;

import org.bukkit.command.CommandSender;

public class shadowmute implements Cmd {
    @Override
    public void getExtra(ConfigReader cfg) {
    }

    @Override
    @CAnnotation(priority = 240, info = "&eMute player without telling him that he is muted", args = "[playerName] (time) (-s) (reason)", consoleVar = -100, regVar = -100, tab = { "playername", "1m%%", "-s%%" }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // Durations are in seconds; 3600 is the one-hour default used when no time token parses.
        Long time = (long) 3600;
        String player = null;
        int silent = 0;
        String reason = "";
        for (String one : args) {
            // A token is taken as the player only if it names a known user, which keeps reason
            // words from being read as the target.
            if (player == null && plugin.getPlayerManager().getUser(one) != null) {
                player = one;
            } else {

                if (args.length > 0) {
                    try {
                        // A token like "1m" that parses as a duration replaces the default and is
                        // left out of the reason.
                        Long inp = TimeManager.timeModifier.getTimeRangeFromString(one);
                        if (inp != null) {
                            time = inp;
                            continue;
                        }
                    } catch (Exception e) {
                    }
                }
                if (one.equalsIgnoreCase("-s")) {
                    silent = 1;
                } else if (player == null) {
                    player = one;
                } else {
                    if (!reason.isEmpty())
                        reason += " ";
                    reason += one;
                }
            }
        }

        CMIUser user = plugin.getUser(sender, player, this, true, false);
        if (user == null)
            return null;
        // The sender can't shadow-mute themselves; this returns false.
        if (sender.getName().equals(user.getName()))
            return false;

        // Negative durations clamp to 0, making the mute end at once; 3600 seconds becomes a
        // deadline 3,600,000 ms after now.
        Long secs = time > 0 ? time : 0;
        user.setShadowMutedUntil(System.currentTimeMillis() + (secs * 1000));
        // Clears the regular mute so the two mute states don't overlap.
        user.setMutedUntil(null);
        if (!reason.isEmpty())
            user.setMutedReason(reason);
        user.addForDelayedSave();

        Snd s = new Snd().setSender(sender).setTarget(user);
        if (silent == 0) {
            // Reuses the mute command's messages for the sender's confirmation, adding the reason
            // line only when a reason was given.
            plugin.sendMessage(sender, plugin.getIM("mute", "mutedFor", "[time]", plugin.getTimeManager().to24hourShort(secs * 1000), s) + (reason.isEmpty() ? "" : plugin.getIM("mute", "reason", "[reason]", reason)));
        }

        return true;
    }
}
