/*
 * Pages through the configured ranks, one clickable line each, marking the sender's current rank
 * and showing the ranks that follow on hover. The ranks are first filtered into a list. A PageInfo
 * built over that list then decides which entries fall on the requested page, and pagination
 * controls follow.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Ranks.CMIRank;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ranklist implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
        cfg.get("list", "&e[place]. [currentRankMarker]&6[rankName][currentRankMarker]");

        cfg.get("currentRankMarker", "&6+");
    }

    @Override
    @CAnnotation(info = "&eList of possible ranks", regVar = {
        0, 1 }, consoleVar = { 0, 1 }, modules = "ranks", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        int page = 1;

        // A non-numeric first argument is ignored and page 1 is kept.
        if (args.length > 0)
            try {
                page = Integer.parseInt(args[0]);
            } catch (Exception e) {
            }

        CMIRank crank = null;
        if (sender instanceof Player) {
            CMIUser user = plugin.getPlayerManager().getUser((Player) sender);
            crank = user.getRank();
        }

        List<CMIRank> ranks = new ArrayList<CMIRank>();
        for (Map.Entry<String, CMIRank> one : plugin.getRankManager().getRanks().entrySet()) {
            // With same-path listing on and a ranked player as sender, only ranks on the sender's
            // path or the sender's own rank stay; console senders and rankless players see every
            // rank.
            if (plugin.getRankManager().isListSamePathOnly()) {
                if (crank != null && !crank.isOnSamePathWith(one.getValue()) && crank != one.getValue())
                    continue;
            }
            ranks.add(one.getValue());
        }

        // Players get 10 entries per page; console gets a page as large as the whole list, so
        // everything prints at once.
        PageInfo pi = new PageInfo(sender instanceof Player ? 10 : ranks.size(), ranks.size(), page);

        for (CMIRank one : ranks) {
            if (pi.isContinue())
                continue;
            if (pi.isBreak())
                break;

            // The marker fills [currentRankMarker], which the default list text places on both
            // sides of the name.
            String selected = "";
            if (crank != null && crank.getName().equals(one.getName())) {
                selected = plugin.getIM(this, "currentRankMarker");
            }

            String nextList = "";
            for (CMIRank next : one.getNextRanks()) {
                if (!nextList.isEmpty())
                    nextList += " \n";
                nextList += " " + next.getDisplayName();
            }
            // The hover text borrows rankinfo's nextRanks header above one line per next rank, or
            // its finalRank text when there are none.
            if (!nextList.isEmpty())
                nextList = plugin.getIM("rankinfo", "nextRanks") + " \n" + nextList;
            if (nextList.isEmpty())
                nextList = plugin.getIM("rankinfo", "finalRank");

            RawMessage rm = new RawMessage();
            rm.add(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), "[currentRankMarker]", selected, "[rankName]", one.getDisplayName()), nextList, "cmi rankinfo " + one.getName());
            rm.show(sender);
        }

        plugin.ShowPagination(sender, pi, "cmi ranklist");

        return true;
    }

}
