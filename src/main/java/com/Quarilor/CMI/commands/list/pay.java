/*
 * Runs a money transfer from the sender to one target user. Arguments can come in any order and
 * are sorted into a target name, an amount and flags. For a player sender, a chain of checks runs
 * first: funds, world group, paying yourself, the no-pay toggle, ignore and minimum pay. A
 * confirmation step can follow, which works by re-running this same command with a -confirmed flag
 * from a clickable message. Console senders skip every check and the withdrawal, so the target is
 * credited with no matching debit. Both users are queued for delayed save, and unless silent, the
 * sender and the online target are told.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Economy.EconomyManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageCommand;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class pay implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
    }

    @Override
    @CAnnotation(priority = 48, info = "&ePerform money transaction", args = "[playerName] [amount] (-s)", tab = "playername", regVar = { 0, 2, 3 }, consoleVar = 666, alias = true, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] vArgs) {

        // With no arguments, the command shows the sender's balance instead of paying anyone.
        if (vArgs.length == 0) {
            plugin.performCommand(sender, "cmi balance");
            return null;
        }

        String targetName = null;
        Double amount = null;
        boolean silent = false;
        boolean confirmed = false;

        // Each token is tested in a fixed order: the -s flag, an exact online player name, a known
        // user name (only while no target is set), the first parsable amount, the -confirmed flag,
        // and finally a plain target name.
        for (String one : vArgs) {

            switch (one.toLowerCase()) {
            case "-s":
                if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
                    silent = true;
                // The -s flag is consumed even without the silent permission, so it can never fall
                // through and become the target name.
                continue;
            default:
                break;
            }

            // An exact online name replaces any target chosen earlier, including one set by the
            // known-user lookup.
            if (Bukkit.getPlayerExact(one) != null) {
                targetName = one;
                continue;
            }

            if (targetName == null && plugin.getPlayerManager().getUser(one) != null) {
                targetName = plugin.getPlayerManager().getUser(one).getName();
                continue;
            }

            // Only the first token that translateMoney accepts becomes the amount; a later number
            // skips this test and can end up as the target name at the fallback.
            if (amount == null) {
                amount = CMI.getInstance().getEconomyManager().translateMoney(one);
                if (amount != null)
                    continue;
            }

            if (one.equalsIgnoreCase("-confirmed")) {
                confirmed = true;
                continue;
            }

            // Any token not matched above becomes the target, so the last such token wins;
            // plugin.getUser decides whether it resolves.
            targetName = one;
        }

        CMIUser targetUser2 = plugin.getUser(sender, targetName, this, false);

        if (targetUser2 == null)
            return null;

        // A zero amount passes this check; only a missing or negative amount returns false.
        if (amount == null || amount < 0)
            return false;

        Snd source = new Snd().setSender(sender).setTarget(targetUser2);

        // All checks, the log entry and the withdrawal happen only for players.
        if (sender instanceof Player) {
            CMIUser senderUser = plugin.getPlayerManager().getUser((Player) sender);
            if (!senderUser.hasMoney(amount)) {
                plugin.info("money", sender, "noMoney", source);
                return null;
            }

            if (!targetUser2.getEconomyAccount().getCurrentWorldGroup().equals(senderUser.getEconomyAccount().getCurrentWorldGroup()) && !PermissionsManager.CMIPerm.command_money_betweenworldgroups.hasPermission(sender)) {
                plugin.info("money", sender, "worldGroups", source);
                return null;
            }

            if (targetUser2.equals(senderUser)) {
                plugin.info("money", sender, "self", source);
                return null;
            }

            if (targetUser2.isNoPayToggled()) {
                plugin.info("money", sender, "notAccepting", source);
                return null;
            }

            if (targetUser2.isIgnoring(senderUser.getUniqueId()) && !PermissionsManager.CMIPerm.command_ignore_bypass.hasPermission(sender)) {
                plugin.info("ignore", sender, "ignoringYou", source);
                return null;
            }

            // For example, with a minimal pay of 10 and an amount of 5, the payment is refused and
            // the minimum is shown.
            if (senderUser.getEconomyAccount().getCurrentWorldGroup().getMinimalPay() > amount) {
                plugin.sendMessage(sender, LC.info_NoLessThan, "[amount]", senderUser.getEconomyAccount().getCurrentWorldGroup().getMinimalPay());
                return null;
            }

            if (plugin.getEconomyManager().isConfirmation() && !confirmed) {
                RawMessage rm = new RawMessage();
                // The anonymous command below needs an effectively final copy of the amount to
                // capture.
                final Double amountFinal = amount;

                RawMessageCommand command = new RawMessageCommand() {
                    @Override
                    public void run(CommandSender sender) {
                        // This rebuilds the command line with the resolved name, the amount and
                        // -confirmed, so the rerun sets confirmed and skips this branch.
                        CMI.getInstance().performCommand(sender, CMI.getInstance().getCommandManager().getLabel() + " " + pay.class.getSimpleName() + " " + targetUser2.getName() + " " + amountFinal + " -confirmed");
                    }
                };

                rm.add(plugin.getIM("money", "confirm", "[money]", plugin.getEconomyManager().format(amount), source), plugin.getMsg(LC.info_Click), command.getCommand());
                rm.show(sender);
                return null;
            }

            // The transfer is logged before the sender's money is withdrawn.
            plugin.getEconomyManager().moneyLog(targetUser2, senderUser, amount, EconomyManager.CMIMoneyLogType.Transfer, null);

            senderUser.withdraw(amount);

            senderUser.addForDelayedSave();
        }

        targetUser2.deposit(amount);
        targetUser2.addForDelayedSave();

        // Messages are sent only when not silent, and the target is notified only when online.
        if (!silent) {
            plugin.info("money", sender, "paid", source, "[amount]", plugin.getEconomyManager().format(amount));
            if (targetUser2.isOnline())
                plugin.info("money", targetUser2, "gotMoney", source, "[amount]", plugin.getEconomyManager().format(amount), "[money]", targetUser2.getFormatedBalance());
        }

        return true;
    }
}
