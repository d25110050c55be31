/*
 * Grants a player temporary flight for a number of seconds, extends it with a "+" prefix, or sets
 * it until relog with 0. With no duration it reports the current state instead. perform parses the
 * player name, duration and silent flag. It stores the expiry on the user as epoch milliseconds,
 * where 0 means until relog and null means none. It registers the user with the timed command
 * manager, enables flight and clamps the expiry by the target's tfly maxtime permission. It then
 * messages the sender and, unless silent or self, the target.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.TimeManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tfly implements Cmd {
    @Override
    public void getExtra(ConfigReader config) {
        config.get("setTimedFly", "&eYou have set &6[playerDisplayName]&e temporary fly for the next [time]");
        config.get("addTimedFly", "&eYou have added  an additional [addTime] ([time]) for &6[playerDisplayName]&e");
        config.get("setUntilRelogFly", "&eYou have set &6[playerDisplayName]&e temporary fly until relog.");
        config.get("targetTimedEnabled", "&eYour flight was enabled by &3[senderDisplayName]&e for the next [time].");
        config.get("targetTimedEnabledAdd", "&eYour flight time was increased by [addTime] ([time]).");
        config.get("targetUntilRelogEnabled", "&eYour flight was enabled by &3[senderDisplayName]&e until you relog.");
        config.get("setFor", "&eTemporary fly mode enabled for next [time]");
        config.get("setForRelog", "&eTemporary fly mode enabled until relog");
        config.get("notSet", "&eTemporary fly mode is not enabled for player");
        config.get("willBeDisabled", "&eFly mode will be disabled in [time]");
        config.get("disabled", "&eTemporarly fly mode is disabled!");
    }

    @Override
    @CAnnotation(priority = 75, info = "&eSet temporary players fly mode until relog or until time ends", args = "[playerName] (timeInSec) (-s)", tab = "playername", explanation = { "Examples:", "tfly Quarilor 30 - fly mode for next 30 sec",
        "tfly Quarilor +30 - adds fly mode for an additional 30 sec", "tfly Quarilor 0 - fly mode until relog", "tfly Quarilor - check if player have tfly mode enabled and until when" }, regVar = { 0, 1, 2, 3 }, consoleVar = { 1, 2, 3 }, alias = true, modules = "timedcommands", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        int silent = 0;
        String playerName = null;
        // -1 marks that no duration was given. A parse that returns null also ends in the status
        // report below.
        Long time = -1L;
        boolean add = false;
        for (String one : args) {

            // "-s" only counts as silent when the sender holds the silent permission. Otherwise it
            // goes on to be read as a name or a duration.
            if (one.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
                silent = 1;
                continue;
            }

            // A word is read as a duration unless it names a known user and no player has been
            // chosen yet. "Quarilor +30" gives the stored user name, add true and time 30. A word
            // that is neither a user nor a duration becomes the name as typed. The "+" sets add
            // even when parsing then fails.
            if (playerName != null || plugin.getPlayerManager().getUser(one) == null) {
                try {
                    if (one.startsWith("+")) {
                        one = one.substring(1);
                        add = true;
                    }
                    time = TimeManager.timeModifier.getTimeRangeFromString(one);
                    if (time != null) {
                        continue;
                    }
                } catch (Exception e) {
                }
                playerName = one;
                continue;
            }

            playerName = plugin.getPlayerManager().getUser(one).getName();
        }

        CMIUser user = plugin.getUser(sender, playerName, this);
        if (user == null)
            return null;

        if (time == null || time < 0) {
            if (user.getTfly() != null) {
                if (user.getTfly() != 0) {
                    // 1500 ms of grace is added. An expiry 1 s past still reports as set, while
                    // one 2 s past gives -500 and is cleared.
                    long timeLeft = user.getTfly() - System.currentTimeMillis() + 1500;

                    if (timeLeft < 0) {
                        user.setTfly(null);
                        plugin.info(this, sender, "notSet");
                        return true;
                    }
                    plugin.info(this, sender, "setFor", "[time]", plugin.getTimeManager().to24hourShort(timeLeft));
                } else
                    plugin.info(this, sender, "setForRelog");
            } else
                plugin.info(this, sender, "notSet");
            return true;
        }

        Player pl = user.getPlayer();

        Long prevFly = null;

        // Zero replaces any stored expiry with the until relog marker.
        if (time == 0) {
            user.setTfly(0L);
        } else {
            prevFly = user.getTfly();
            if (add) {
                // Adding extends the existing expiry, so an expiry at now + 20 s plus "+30" ends
                // at now + 50 s. With no expiry set, or until relog, it counts from now.
                Long flyTime = user.getTfly();
                // A zero until relog marker is not greater than 0, so "+30" on it counts from now.
                if (flyTime != null && flyTime > 0) {
                    user.setTfly(flyTime + (time * 1000));
                } else {
                    user.setTfly(System.currentTimeMillis() + (time * 1000));
                }
            } else {
                user.setTfly(System.currentTimeMillis() + (time * 1000));
            }
        }

        // Registration comes after the expiry is stored, and the clamp below may still change that
        // expiry.
        plugin.getTimedCommandManager().addTimed(user);

        pl.setAllowFlight(true);

        if (user.getTfly() != null && user.getTfly() > 0) {
            PermissionInfo info = CMI.getInstance().getPermissionsManager().getPermissionInfo(pl, PermissionsManager.CMIPerm.command_tfly_maxtime_$1, 5000L);

            if (info != null && info.getMaxValue() != null) {
                // Example with a max of 60 and a new 120 second request: the expiry becomes now
                // plus 60 s and time becomes 60. If the previous expiry was now plus 90 s, "+30"
                // restores that expiry and reports 90 seconds, since a previous expiry later than
                // the cap is kept.
                if (info.getMaxValue() * 1000 < user.getTfly() - System.currentTimeMillis()) {
                    Long maxTime = System.currentTimeMillis() + (info.getMaxValue().longValue() * 1000);
                    if ((prevFly != null && prevFly < maxTime) || prevFly == null) {
                        user.setTfly(System.currentTimeMillis() + (info.getMaxValue().longValue() * 1000));
                        time = info.getMaxValue().longValue();
                    } else if (prevFly > maxTime) {
                        user.setTfly(prevFly);
                        time = (prevFly - System.currentTimeMillis()) / 1000;
                    }
                }
            }
        }

        Snd send = new Snd().setSender(sender).setTarget(pl);

        // time 0 means until relog. Otherwise, add messages show the added seconds next to the
        // remaining milliseconds.
        if (time != 0) {
            if (add) {
                plugin.info(this, sender, "addTimedFly", send, "[addTime]", plugin.getTimeManager().to24hourShort(time * 1000), "[time]", plugin.getTimeManager().to24hourShort(user.getTfly() - System.currentTimeMillis()));
            } else {
                plugin.info(this, sender, "setTimedFly", send, "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
            }
        } else {
            plugin.info(this, sender, "setUntilRelogFly", send);
        }

        // The target is told only when it is not the sender and the command was not made silent.
        if (!pl.getName().equalsIgnoreCase(sender.getName()) && silent == 0) {
            if (time != 0) {
                if (add) {
                    plugin.info(this, pl, "targetTimedEnabledAdd", send, "[addTime]", plugin.getTimeManager().to24hourShort(time * 1000), "[time]", plugin.getTimeManager().to24hourShort(user.getTfly() - System.currentTimeMillis()));
                } else {
                    plugin.info(this, pl, "targetTimedEnabled", send, "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
                }
            } else {
                plugin.info(this, pl, "targetUntilRelogEnabled", send);
            }
        }
        return true;
    }
}
