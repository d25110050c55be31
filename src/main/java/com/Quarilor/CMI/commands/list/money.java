/*
 * Handles a money command: it sorts free-order arguments into an action, a target, an amount and
 * flags, then applies the action to one user or, for a non-player sender, to every online or every
 * known user. With no arguments, or a single argument naming a known user, it hands off to the
 * balance command. An amount comes from a "%rand/min-max%" token, from a percent token that can be
 * clamped by [min-max] and based on a named user's balance, or from the economy manager's money
 * parser. Pay and send go to the pay command. Give, add, take and set change balances directly,
 * queue each user for delayed save, and send locale messages unless silenced.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.CMICommand;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class money implements Cmd {

    /**
     * Each action records whether it needs the money admin permission; only pay and send do not.
     */
    private enum Actions {
	pay(false),
	send(false),
	give(true),
	add(true),
	take(true),
	set(true);

	private boolean adminCmd;

	Actions(boolean adminCmd) {
	    this.adminCmd = adminCmd;
	}

	public boolean isAdminCmd() {
	    return adminCmd;
	}

	/**
	 * The match ignores case and returns null when nothing matches, so a token that is not an
	 * action falls through to the name and amount checks.
	 */
	public static Actions getByName(String name) {
	    for (Actions one : Actions.values()) {
		if (one.name().equalsIgnoreCase(name))
		    return one;
	    }
	    return null;
	}
    }

    @Override
    public void getExtra(ConfigReader config) {
	// Registers default message templates; the bracketed placeholders are filled by the
	// plugin.info calls further down.
	config.get("newBalance", "&6[playerDisplayName] &enew balance: &6[money]");
	config.get("paid", "&eYou have sent &6[amount] &eto &6[playerDisplayName]");
	config.get("gotMoney", "&eYou got &6[amount] &efrom &6[senderDisplayName]&e. Balance: &6[money]");
	config.get("gotMoneyGive", "&eYou received &6[amount]&e. Balance: &6[money]");
	config.get("noMoney", "&cYou don't have enough money");
	config.get("worldGroups", "&cYou can't send money between different world groups");
	config.get("self", "&cYou can't send money to yourself!");
	config.get("confirm", "&eClick to confirm the &6[money] &etransfer to &6[playerDisplayName] &a&l[✔]");
	config.get("notAccepting", "&eThis user is not accepting payments from other players");
	config.get("giveAll", "&eGive out &6[totalAmount] &efor &6[playerCount] &eplayers");
	config.get("takeAll", "&eTook &6[totalAmount] &efrom &6[playerCount] &eplayers");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eManage money balance", args = "[pay/give/take/set] [playerName/all/alloffline] [amount][%rand/1-1000%][1%[min-max]][playerName]]"
	+ " (-s)", tab = { "pay%%give%%take%%set", "playername%%all%%alloffline", "-s%%" }, explanation = {}, regVar = { 0, 1, 3, 4 }, consoleVar = { 1, 3, 4 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	if (args.length == 0) {
	    plugin.getCommandManager().performCMICommand(sender, balance.class, plugin.getUtilManager().removeFirst(args));
	    return true;
	}
	// A lone argument counts as a balance lookup only when it resolves to a known user; otherwise
	// it goes through normal parsing.
	if (args.length == 1 && plugin.getPlayerManager().getUser(args[0]) != null) {
	    plugin.getCommandManager().performCMICommand(sender, balance.class, args[0]);
	    return true;
	}

	String playerName = null;
	Actions action = null;
	Double amount = null;

	boolean silent = false;

	boolean percent = false;

	Double minAmount = null;
	Double maxAmount = null;
	String balanceName = null;

	// Group 1 is the lower bound and group 2 the upper bound of the random range.
	Pattern ramdomPattern = Pattern.compile("%rand\\/(\\d+|\\d+.?\\d+?)-(\\d+|\\d+.?\\d+?)%");
	// Group 2 is the percentage, groups 7 and 9 are the optional bracketed min and max, and group
	// 12 names the user whose balance is the base; "10%[5-50]" gives amount 10, min 5, max 50 and
	// no base name.
	Pattern percentPattern = Pattern.compile("(^(\\d+(\\.\\d+)?)(%)((\\[(\\d+(\\.\\d+)?)\\-(\\d+(\\.\\d+)?)\\])?(\\[([a-zA-z\\d]+)\\]+)?)$)");

	// Tokens are checked in this order: the -s flag, the first action name, an online player, a
	// known user (only while no target is set), a random amount, a percent amount, a money string
	// (only while no amount is set). Anything left over becomes the target name.
	argLoop: for (String one : args) {
	    switch (one.toLowerCase()) {
	    case "-s":
		// The token is consumed even without the silent permission, so it is never taken as a
		// name.
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		    silent = true;
		}
		continue;
	    default:
		break;
	    }
	    // Only the first action-like token sets the action; later ones such as a second "give" are
	    // handled as names or amounts.
	    if (action == null) {
		action = Actions.getByName(one);
		if (action != null) {
		    continue;
		}
	    }
	    // An exact online player name always replaces any target found earlier.
	    if (Bukkit.getPlayerExact(one) != null) {
		playerName = one;
		continue;
	    } else if (playerName == null) {
		CMIUser user = plugin.getPlayerManager().getUser(one);
		if (user != null) {
		    playerName = user.getName();
		    continue;
		}
	    }
	    Matcher ramdomPatternMatcher = ramdomPattern.matcher(one);

	    while (ramdomPatternMatcher.find()) {
		if (!ramdomPatternMatcher.group(0).contains("-")) {
		    continue;
		}
		int min, max;
		Random r = new Random(System.nanoTime());
		try {

		    String minS = ramdomPatternMatcher.group(1);
		    String maxS = ramdomPatternMatcher.group(2);

		    double multi = 1;
		    if (minS.contains(".")) {
			// The scale comes from the decimals of the lower bound only; "%rand/1.5-3.25%" gives
			// multi 10, min 15, max 33, so nextInt(18)+15 divided by 10 yields 1.5 to 3.2.
			multi = Math.pow(10, minS.split("\\.")[1].length());
		    }

		    min = (int) (Double.parseDouble(minS) * multi);
		    max = (int) (Double.parseDouble(maxS) * multi) + 1;

		    // An empty or reversed range skips this match and leaves the amount unset.
		    if (min >= max)
			continue;

		    int interval = max - min;
		    amount = (r.nextInt(interval) + min) / multi;
		    // A matched amount moves on to the next argument
		    continue argLoop;
		} catch (Exception e) {
		    // A parse failure skips this match and tries the next one.
		    continue;
		}
	    }

	    Matcher percentPatternMatcher = percentPattern.matcher(one);

	    while (percentPatternMatcher.find()) {
		try {
		    amount = Double.parseDouble(percentPatternMatcher.group(2));
		    // A negative percentage is clamped to zero.
		    amount = amount < 0 ? 0 : amount;
		    percent = true;
		    String m = percentPatternMatcher.group(7);
		    String ma = percentPatternMatcher.group(9);
		    balanceName = percentPatternMatcher.group(12);

		    if (m != null)
			minAmount = Double.parseDouble(m);
		    if (ma != null)
			maxAmount = Double.parseDouble(ma);
		    continue argLoop;
		} catch (Exception e) {
		    // Failures are printed, and the loop then tries the next match.
		    e.printStackTrace();
		    continue;
		}
	    }

	    // The money parser runs only while no amount has been found, so a later unrecognised token
	    // becomes the target name instead.
	    if (amount == null) {
		amount = CMI.getInstance().getEconomyManager().translateMoney(one);
		if (amount != null)
		    continue;
	    }

	    // Any unclassified token overwrites the target name, so the last such token wins.
	    playerName = one;
	}

	// Without both an action and an amount, the method returns false.
	if (action == null || amount == null)
	    return false;

	// Give, add, take and set stop here with null when the sender lacks the money admin
	// permission.
	if (action.isAdminCmd() && !PermissionsManager.CMIPerm.command_money_admin.hasPermission(sender, true)) {
	    return null;
	}

	Set<CMIUser> users = new HashSet<>();

	// The all and alloffline targets are refused for player senders.
	if (playerName != null && (playerName.equalsIgnoreCase("all") || playerName.equalsIgnoreCase("alloffline"))) {
	    if (sender instanceof Player) {
		plugin.sendMessage(sender, LC.info_FromConsole);
		return null;
	    }
	    if (playerName.equalsIgnoreCase("all")) {
		for (Player one : Bukkit.getOnlinePlayers()) {
		    users.add(plugin.getPlayerManager().getUser(one));
		}
	    } else {
		// Alloffline takes every user held by the player manager, whether online or not.
		for (Map.Entry<?, CMIUser> one : plugin.getPlayerManager().getAllUsers().entrySet()) {
		    users.add(one.getValue());
		}
	    }

	    // The total collects every amount applied and is reported back to the sender.
	    Double totalAmount = 0D;

	    CMIUser baseUser = null;
	    switch (action) {
	    case give:
	    case add:

		double baseBalance = 0;
		// With a base name, every user's share is computed from that one user's balance, read once
		// before the loop. An unknown base leaves it at 0, so each share becomes 0 unless a min
		// clamps it up.
		if (percent && balanceName != null) {
		    baseUser = plugin.getPlayerManager().getUser(balanceName);
		    baseBalance = baseUser != null ? baseUser.getBalance() : baseBalance;
		}

		for (CMIUser one : users) {
		    Snd send = new Snd().setSender(sender).setTarget(one);

		    double amountG = amount.doubleValue();
		    if (percent) {
			double balanceP = 0;
			if (balanceName != null) {
			    balanceP = baseBalance;
			} else {
			    balanceP = one.getBalance();
			}
			// For example, 10% of a balance of 200 is 20, and a [25-100] clamp raises that to 25.
			amountG = (balanceP * amount.doubleValue()) / 100D;
			if (minAmount != null && amountG < minAmount)
			    amountG = minAmount;
			if (maxAmount != null && amountG > maxAmount)
			    amountG = maxAmount;
		    }
		    one.deposit(amountG);
		    totalAmount += amountG;
		    one.addForDelayedSave();

		    // Offline or silent users still get the deposit, just no message.
		    if (!one.isOnline() || silent)
			continue;
		    plugin.info(this, one, "gotMoneyGive", send, "[amount]", plugin.getEconomyManager().format(amountG), "[money]", one.getFormatedBalance());
		}
		plugin.info(this, sender, "giveAll", "[totalAmount]", plugin.getEconomyManager().format(totalAmount), "[playerCount]", users.size());
		break;
	    case take:
		double baseBalance1 = 0;
		if (percent && balanceName != null) {
		    baseUser = plugin.getPlayerManager().getUser(balanceName);
		    baseBalance1 = baseUser != null ? baseUser.getBalance() : baseBalance1;
		}

		for (CMIUser one : users) {
		    Snd send = new Snd().setSender(sender).setTarget(one);

		    double amountT = amount.doubleValue();
		    if (percent) {
			double balanceP = 0;
			if (balanceName != null)
			    balanceP = baseBalance1;
			else {
			    balanceP = one.getBalance();
			}
			amountT = (balanceP * amount.doubleValue()) / 100D;
			if (minAmount != null && amountT < minAmount)
			    amountT = minAmount.doubleValue();
			if (maxAmount != null && amountT > maxAmount)
			    amountT = maxAmount.doubleValue();
		    }
		    totalAmount += amountT;
		    // The old balance is kept so the user is told only when the withdraw actually changed
		    // it; the total still counts the requested amount.
		    double old = one.getEconomyAccount().getBalance();
		    one.getEconomyAccount().withdraw(amountT);
		    one.addForDelayedSave();

		    if (one.getEconomyAccount().getBalance() != old && one.isOnline() && !silent)
			plugin.info(this, one, "newBalance", send, "[money]", one.getFormatedBalance());
		}
		plugin.info(this, sender, "takeAll", "[totalAmount]", plugin.getEconomyManager().format(totalAmount), "[playerCount]", users.size());
		break;
	    case set:
		for (CMIUser one : users) {
		    Snd send = new Snd().setSender(sender).setTarget(one);
		    // This adds the new minus the old balance, so the total is the net change; an old
		    // balance of 30 set to 100 adds 70.
		    totalAmount += -(one.getBalance() - amount);
		    one.getEconomyAccount().setBalance(amount);
		    one.addForDelayedSave();
		    if (!one.isOnline() || silent)
			continue;
		    plugin.info(this, one, "newBalance", send, "[money]", one.getFormatedBalance());
		}
		// Set reuses the giveAll template for its summary.
		plugin.info(this, sender, "giveAll", "[totalAmount]", plugin.getEconomyManager().format(totalAmount), "[playerCount]", users.size());
		break;
	    default:
		return false;
	    }
	    return true;
	}

	// Without all or alloffline, a single user is resolved, and the method returns null when none
	// is found.
	CMIUser user = plugin.getUser(sender, playerName, this, false);
	if (user == null)
	    return null;

	users.add(user);

	// Negative amounts are rejected only on this single-target path.
	if (amount < 0)
	    return false;

	Snd send = new Snd().setSender(sender).setTarget(user);

	CMICommand cmd;
	switch (action) {
	case send:
	case pay:
	    // Drops the first argument and passes the rest to the pay command unchanged, including any
	    // -s token.
	    args = Arrays.copyOfRange(args, 1, args.length);

	    // The sender needs the pay command's own permission.
	    if (!PermissionsManager.CMIPerm.command_$1.hasPermission(sender, true, pay.class.getSimpleName()))
		return null;
	    cmd = plugin.getCommandManager().getCommands().get(pay.class.getSimpleName());
	    cmd.getCmdClass().perform(plugin, sender, args);
	    return true;
	case give:
	case add:

	    double amountG = amount.doubleValue();
	    if (percent) {
		double balance = 0;
		if (balanceName != null) {
		    CMIUser baseUser = plugin.getPlayerManager().getUser(balanceName);
		    // Unlike the all branch, an unknown base user makes the amount itself the base, so 10%
		    // becomes 10*10/100 = 1.
		    balance = baseUser != null ? baseUser.getBalance() : amountG;
		} else {
		    balance = user.getBalance();
		}
		amountG = ((balance * amount.doubleValue()) / 100D);
		if (minAmount != null && amountG < minAmount)
		    amountG = minAmount;
		if (maxAmount != null && amountG > maxAmount)
		    amountG = maxAmount;
	    }

	    user.deposit(amountG);
	    user.addForDelayedSave();
	    if (!silent)
		plugin.info(this, sender, "newBalance", send, "[money]", user.getFormatedBalance());
	    if (user.isOnline() && !silent)
		plugin.info(this, user, "gotMoneyGive", send, "[amount]", plugin.getEconomyManager().format(amountG), "[money]",
		    user.getFormatedBalance());
	    break;
	case take:

	    double amountT = amount.doubleValue();

	    if (percent) {
		double balance = 0;
		if (balanceName != null) {
		    CMIUser baseUser = plugin.getPlayerManager().getUser(balanceName);
		    balance = baseUser != null ? baseUser.getBalance() : amountT;
		} else {
		    balance = user.getBalance();
		}
		amountT = (balance * amount.doubleValue()) / 100D;

		if (minAmount != null && amountT < minAmount.doubleValue())
		    amountT = minAmount.doubleValue();
		if (maxAmount != null && amountT > maxAmount.doubleValue())
		    amountT = maxAmount.doubleValue();
	    }

	    // Kept so the target is notified only when the withdraw changed the balance.
	    double old = user.getEconomyAccount().getBalance();
	    user.getEconomyAccount().withdraw(amountT);
	    user.addForDelayedSave();
	    // No need to show it twice if same user
	    if (!silent && !user.getName().equalsIgnoreCase(sender.getName()))
		plugin.info(this, sender, "newBalance", send, "[money]", user.getFormatedBalance());
	    if (user.getEconomyAccount().getBalance() != old && user.isOnline() && !silent)
		plugin.info(this, user, "newBalance", send, "[money]", user.getFormatedBalance());
	    break;
	case set:
	    // Set uses the raw amount, so the percent and min/max parts play no role here.
	    user.getEconomyAccount().setBalance(amount);
	    user.addForDelayedSave();
	    if (!silent)
		plugin.info(this, sender, "newBalance", send, "[money]", user.getFormatedBalance());
	    if (user.isOnline() && !silent) {
		// A sender who is also the target gets only the one message above.
		if (!user.getName().equalsIgnoreCase(sender.getName()))
		    plugin.info(this, user, "newBalance", send, "[money]", user.getFormatedBalance());
	    }
	    break;
	default:
	    break;
	}

	return true;
    }
}
