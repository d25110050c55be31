/*
 * Changes a player's recorded playtime by adding, taking or setting an amount parsed from the
 * arguments, then reports the old and new values. Depending on the PlayTimeFromStats setting, the
 * new tick count goes either to the PLAY_ONE_TICK statistic through the stats manager or to the
 * player's ticks lived followed by a save. getExtra registers the two message keys that perform
 * later sends.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Statistics.StatsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.TimeManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class editplaytime implements Cmd {

    private enum Action {
        Set, Add, Take
    }

    @Override
    public void getExtra(ConfigReader c) {
        c.get("cantSet", "&cFailed to change playtime");
        c.get("set", "&eChanged from &6[old] &eto &6[new]");
    }

    @Override
    @CAnnotation(info = "&eEdit players playtime", args = "(playerName) [add/take/set] [amount] (-s)", tab = { "playername", "add%%take%%set" }, explanation = {}, regVar = { 3, 4 }, consoleVar = { 3, 4 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // Arguments may come in any order: -s silences output, set/add/take choose the action (Add
        // when none is given), a word the time parser accepts becomes the amount, and anything
        // else becomes the target name; a later match of the same kind replaces an earlier one.
        Action action = Action.Add;
        Long time = null;
        String target = null;
        int silent = 0;
        for (String one : args) {
            if (one.equalsIgnoreCase("-s")) {
                silent = 1;
                continue;
            }

            switch (one.toLowerCase()) {
            case "set":
                action = Action.Set;
                continue;
            case "add":
                action = Action.Add;
                continue;
            case "take":
                action = Action.Take;
                continue;
            default:
                break;
            }

            // A parse exception and a null result both let the word fall through to be taken as
            // the target.
            try {
                time = TimeManager.timeModifier.getTimeRangeFromString(one);
                if (time != null)
                    continue;
            } catch (Exception e) {
            }
            target = one;
        }

        // A missing amount or target returns null, while the final return gives true even when the
        // change failed.
        if (time == null) {
            plugin.sendMessage(sender, LC.info_UseInteger);
            return null;
        }

        Player p = plugin.getTarget(sender, target, this);
        if (p == null)
            return null;

        CMIUser user = plugin.getPlayerManager().getUser(p);

        // Both values are put on one tick scale: the stored total is divided by 50 and the amount
        // is multiplied by 20, so an amount of 60 becomes 1200 and, with 1000 current ticks, Add
        // yields 2200.
        Long cTicks = Long.valueOf(user.getTotalPlayTime(true)) / 50;
        Long rTime = time * 20;

        boolean changed = false;

        switch (action) {
        case Add:
            Long toAdd = cTicks + rTime;
            if (CMI.getInstance().getConfigManager().PlayTimeFromStats) {
                changed = plugin.getStatsManager().changeTo(p, StatsManager.CMIStatistic.PLAY_ONE_TICK, "none", toAdd);
            } else {
                // The ticks-lived path keeps the value at least 20 and caps it at
                // Integer.MAX_VALUE so intValue does not wrap; the stats path passes the sum
                // unchanged.
                if (toAdd < 20)
                    toAdd = 20L;
                if (toAdd > Integer.MAX_VALUE)
                    toAdd = Long.valueOf(Integer.MAX_VALUE);
                p.setTicksLived(toAdd.intValue());
                plugin.save(p);
                changed = true;
            }
            break;
        case Take:
            Long toTake = cTicks - rTime;
            if (CMI.getInstance().getConfigManager().PlayTimeFromStats) {
                // Take floors the statistic at 0 but the ticks-lived value at 20, so taking 3000
                // from 1000 ticks gives 0 or 20.
                changed = plugin.getStatsManager().changeTo(p, StatsManager.CMIStatistic.PLAY_ONE_TICK, "none", toTake < 0 ? 0 : toTake);
            } else {
                if (toTake < 20)
                    toTake = 20L;
                p.setTicksLived(toTake.intValue());
                plugin.save(p);
                changed = true;
            }
            break;
        case Set:
            if (CMI.getInstance().getConfigManager().PlayTimeFromStats) {
                changed = plugin.getStatsManager().changeTo(p, StatsManager.CMIStatistic.PLAY_ONE_TICK, "none", rTime);
            } else {
                if (rTime < 20)
                    rTime = 20L;
                p.setTicksLived(rTime.intValue());
                plugin.save(p);
                changed = true;
            }
            break;
        default:
            break;
        }

        user.getTotalPlayTime(true);

        // Old and new are both the stored total over 1000, since cTicks / 20 equals total / 50 /
        // 20; a total of 120000 shows as 120.
        Long nTicks = Long.valueOf(user.getTotalPlayTime()) / 1000;
        Long cSeconds = cTicks / 20;
        if (silent == 0) {
            if (!changed)
                plugin.info(this, sender, "cantSet");
            else
                plugin.info(this, sender, "set", "[old]", cSeconds, "[new]", nTicks);
        }

        return true;
    }
}
