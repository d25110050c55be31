/*
 * Promotes a player to one of the ranks their current rank leads to. Arguments yield a player, a
 * target rank and a confirm flag. When no valid next rank exists, the command shows rankinfo
 * instead; with no rank named, it lists the candidates as clickable entries or re-runs itself with
 * the only one. A named rank must pass canRankup and be among the valid next ranks. Ranks that ask
 * for confirmation are applied only on the confirmed pass started from a shadow command.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CustomText.CTextManager;
import com.Quarilor.CMI.Modules.Ranks.CMIRank;
import com.Quarilor.CMI.Modules.Ranks.RankManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class rankup implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
        cfg.get("noRank", " &eYou don't have any rank associated with you");
        cfg.get("requiresPrevious", " &eYou cant rankup to this rank. It requires you to have &6[rank] &erank(`s)");
        cfg.get("list", "&ePick one rank you want to rank up to: ");
        cfg.get("confirm", "&eClick me to confirm rankup to &6[ranks]");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eIncrease your rank", args = "(playerName) (rankName) (confirm)", tab = "rankname", explanation = {}, regVar = {
        0, 1, 2, 3 }, consoleVar = 666, modules = "ranks", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        int state = 0;
        CMIRank rank = null;
        String pName = null;

        // Arguments are matched as "confirm", then a rank name, then a player name, with later
        // matches overwriting earlier ones.
        for (String one : args) {
            if (one.equalsIgnoreCase("confirm"))
                state = 1;
            else if (plugin.getRankManager().getRank(one) != null)
                rank = plugin.getRankManager().getRank(one);
            else
                pName = one;
        }

        CMIUser user = plugin.getUser(sender, pName, this);
        if (user == null)
            return null;

        CMIRank crank = user.getRank();
        if (crank == null) {
            plugin.info(this, sender, "noRank");
            return null;
        }

        List<CMIRank> ranks = crank.getNextValidRankUps(user);

        if (ranks.isEmpty()) {

            // A rank with no next ranks shows its own info; otherwise -next shows the requirements
            // of every next rank.
            if (crank.getNextRanks().isEmpty())
                plugin.getUtilManager().performCommand(sender, "cmi rankinfo " + user.getName(), Util.CommandType.rank);
            else
                plugin.getUtilManager().performCommand(sender, "cmi rankinfo " + user.getName() + " -next", Util.CommandType.rank);
            return null;
        }

        if (rank == null) {

            RawMessage rm = new RawMessage();
            rm.add(plugin.getIM(this, "list"));
            if (ranks.size() > 1)
                for (CMIRank one : ranks) {
                    rm.add("&6" + one.getName() + " ", "&6" + one.getName(), "cmi rankup " + user.getName() + " " + one.getName());
                }
            if (ranks.size() > 1)
                rm.show(sender);
            else
                plugin.getUtilManager().performCommand(sender, "cmi rankup " + user.getName() + " " + ranks.get(0).getName(), Util.CommandType.silent);
            return true;
        }

        // A rank whose requirements are not met leads to its rankinfo page so the sender sees what
        // is missing.
        if (rank.canRankup(user) != RankManager.rankupFailType.None) {
            plugin.getUtilManager().performCommand(sender, "cmi rankinfo " + rank.getName(), Util.CommandType.rank);
            return null;
        }

        Boolean found = false;

        // Membership is checked by rank name.
        for (CMIRank one : ranks) {
            if (one.getName().equals(rank.getName())) {
                found = true;
                break;
            }
        }

        if (!found) {
            plugin.info(this, sender, "requiresPrevious", "[rank]", rank.getValidPreviousRanksAsString());
            return null;
        }

        if (rank.isRankUpConfirmation() && state == 0) {
            if (sender instanceof Player) {
                String uuid = plugin.getCTextManager().addShadowCmd((Player) sender, "cmi rankup " + user.getName() + " " + rank.getName() + " confirm", false, CTextManager.ShadowCommandType.Player);
                String command = "cmi shadowcmd " + uuid;

                RawMessage rm = new RawMessage();
                // Both [ranks] and [rank] get the name, so texts using either placeholder are
                // filled.
                rm.add(plugin.getIM(this, "confirm", "[ranks]", rank.getName(), "[rank]", rank.getName()), "&6" + rank.getName(), command);
                rm.show(sender);
            }
            return true;
        }

        // Either the rank needs no confirmation or this is the confirmed pass; the rank is set on
        // the user before finalizeRankup runs.
        if ((rank.isRankUpConfirmation() && state != 0) || !rank.isRankUpConfirmation()) {
            user.setRank(rank);
            rank.finalizeRankup(user);
            return true;
        }

        if (!ranks.contains(rank)) {
            plugin.info("rankinfo", sender, "noRank");
            return null;
        }

        user.setRank(rank);
        rank.finalizeRankup(user);

        return true;
    }
}
