/*
 * Prints a player's rank details: a current-rank header, each requirement of the chosen rank with
 * the user's progress, an optional progress bar and the ranks that follow. The command resolves
 * the target user and rank from its arguments and falls back to the user's own rank. It then hands
 * each rank to showRankInfo, which passes the requirement lines to the rank manager. With -next it
 * shows every following rank instead of the chosen one.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Ranks.CMIRank;
import com.Quarilor.CMI.Modules.Ranks.RankManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class rankinfo implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
        cfg.get("distanceCM", "[value]cm");
        cfg.get("distanceM", "[value]m");
        cfg.get("distanceKm", "[value]km");
        cfg.get("requiredMoney", " &eMoney: [color][current]&e/&6[needed]");
        cfg.get("requiredExp", " &eExp: [color][current]&e/&6[needed]");
        cfg.get("requiredVotes", " &eVotes: [color][current]&e/&6[needed]");
        cfg.get("requiredPerm", " &ePerm: ");
        cfg.get("requiredMcmmo", " &eMcmmo: ");
        cfg.get("requiredMcmmoList", "&e[color][name] ");
        cfg.get("requiredMcmmoListHover", " &e[color][current]&e/&6[needed]");
        cfg.get("requiredMcmmoPower", "Power");
        cfg.get("requiredJobs", " &eJobs: ");
        cfg.get("requiredJobsList", " &e[color][name]");
        cfg.get("requiredJobsListHover", " &e[color][current]&e/&6[needed]");
        cfg.get("requiredJobsTotalLevel", "TotalLevel");
        cfg.get("requiredItem", " &eItems: ");
        cfg.get("requiredItemsList", "&e[color][name]");
        cfg.get("requiredItemListHover", "&e[color][current]&e/&6[needed]");
        cfg.get("currentRank", " &eYour current rank: &6[rankName]");
        cfg.get("elseCurrentRank", " &6[playerDisplayName] &ecurrent rank: &6[rankName]");
        cfg.get("rankNameLine", " &e------ &6[rankName] &e[rankupState] &e------");
        cfg.get("canRankup", " &2Can rankup!");
        cfg.get("cantRankup", "");
        cfg.get("requiredStats", " &e[name][extra]&e: [color][current]&e/&6[needed]");
        cfg.get("requiredStatsExtra", " (&6[type]&e)");
        cfg.get("nextRanks", " &eNext ranks: ");
        cfg.get("finalRank", " &eThis is last rank");
        cfg.get("noRank", " &eCant find rank");

        cfg.get("check", "&eCheck &6[rank] &erank");

        cfg.get("progressBarHover", "&eProgress [percent]%");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eYour rank information", args = "(playerName) (rankName)", tab = "rankname%%playername", explanation = {}, regVar = {
        0, 1, 2, 3 }, consoleVar = { 1, 2, 3 }, modules = "ranks", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        CMIRank rank = null;
        String pName = null;
        int only = 0;
        for (String one : args) {
            // A rank name is checked first, so "-next" only sets the flag when no rank has that
            // name; anything else becomes the player name.
            if (plugin.getRankManager().getRank(one) != null) {
                rank = plugin.getRankManager().getRank(one);
            } else if (one.equalsIgnoreCase("-next")) {
                only = 1;
            } else {
                pName = one;
            }
        }

        CMIUser user = plugin.getUser(sender, pName, this);
        if (user == null)
            return null;

        if (rank == null)
            rank = user.getRank();

        if (rank == null) {
            plugin.info(this, sender, "noRank");
            return null;
        }

        Snd snd = new Snd().setSender(sender).setTarget(user);

        // The header appears only when the displayed rank is the user's own; the self version is
        // chosen by a case-insensitive name match between sender and target, and otherwise the Snd
        // carries the target for the other-player text.
        if (user.getRank() != null && user.getRank().equals(rank)) {
            if (sender.getName().equalsIgnoreCase(user.getName()))
                plugin.info(this, sender, "currentRank", "[rankName]", rank.getDisplayName());
            else
                plugin.info(this, sender, "elseCurrentRank", "[rankName]", rank.getDisplayName(), snd);
        }

        // With -next, the chosen rank's own details are skipped and each rank after it is listed
        // instead.
        if (only != 0) {
            for (CMIRank one : rank.getNextRanks()) {
                showRankInfo(plugin, one, sender, user);
            }
        } else
            showRankInfo(plugin, rank, sender, user);

        plugin.sendMessage(sender, LC.info_Spliter);

        return true;
    }

    private void showRankInfo(CMI plugin, CMIRank rank, CommandSender sender, CMIUser user) {

        // The state text is canRankup when the rank reports no failure type, else cantRankup,
        // whose default is empty.
        plugin.info(this, sender, "rankNameLine", "[rankName]", rank.getDisplayName(), "[rankupState]", rank.canRankup(user) == RankManager.rankupFailType.None ? plugin.getIM(this, "canRankup") : plugin.getIM(this, "cantRankup"));

        plugin.getRankManager().listMoneyRequirements(sender, user, rank);
        plugin.getRankManager().listExpRequirements(sender, user, rank);
        plugin.getRankManager().listVoteRequirements(sender, user, rank);

        // Show stats
        plugin.getRankManager().listStatsRequirements(sender, user, rank);

        // Show perms
        plugin.getRankManager().listPermRequirements(sender, user, rank);

        // Show mcmmo
        plugin.getRankManager().listMcmmoRequirements(sender, user, rank);

        // Show jobs
        plugin.getRankManager().listJobsRequirements(sender, user, rank);

        // Show items
        plugin.getRankManager().listItemRequirements(sender, user, rank);

        if (plugin.getRankManager().isProgressBar()) {

            RawMessage rm = new RawMessage();
            // The bar gets the percentage cut to an int, while the hover keeps two decimals by
            // truncation: 57.348 becomes 5734 after scaling and the int cast, then 57.34 after
            // dividing by 100.
            rm.addText(" " + plugin.getUtilManager().createTextProbgressBar(100, 100, plugin.getRankManager().getOverallDonePercentage(user, rank).intValue()));
            rm.addHoverText(plugin.getIM(this, "progressBarHover", "[percent]", ((int) (plugin.getRankManager().getOverallDonePercentage(user, rank) * 100)) / 100D));
            rm.build();
            rm.show(sender);
        }

        RawMessage rm = new RawMessage();

        rm.add(plugin.getIM(this, "nextRanks"));
        String spliter = "";
        // Each next rank is a clickable entry with a check hover that runs rankinfo for this user
        // and that rank; spliter is empty for the first entry and a comma afterwards, giving "A,
        // B, C".
        for (CMIRank one : rank.getNextRanks()) {
            rm.add("&6" + spliter + one.getDisplayName(), plugin.getIM(this, "check", "[rank]", one.getDisplayName()), "cmi rankinfo " + user.getName() + " " + one.getName());
            spliter = ", ";
        }
        // The built message is sent only when next ranks exist; otherwise the last-rank text takes
        // its place.
        if (!rank.getNextRanks().isEmpty())
            rm.show(sender);
        else
            plugin.info(this, sender, "finalRank");
    }
}
