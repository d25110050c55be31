/*
 * Implements the flight-charge command, which reads, changes and buys a player's flight charge.
 * `perform` sorts its arguments into an action, a target name, an amount and a silent flag. A
 * first switch checks the admin permission for add/take/set and, for recharge, builds a GUI whose
 * buttons run this same command with moneycharge or expcharge. A second switch applies the action
 * to the user's flight charge, spending experience or money for the paid actions. It then messages
 * the target and the sender, and may turn flight on.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class flightcharge implements Cmd {

    /**
     * Registers the default locale text for this command; the bracketed placeholders such as
     * [charge] and [max] are filled in later by `plugin.info` calls in `perform`.
     */
    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("charge", "&eCurrent charge: &6[charge]&e/&6[max]");
	cfg.get("changed", "&eYour flight charge level changed to &6[charge]");
	cfg.get("newCharge", "&eNew charge level: &6[charge]");
	cfg.get("bossbar", "&2>> &fFlight Charge [charge][changeAmount]&7/&f[max] &2<<");
	cfg.get("guiTitle", "&8Flight recharge");
	cfg.get("buttonExp", "&6Recharge with exp");
	cfg.get("buttonMoney", "&6Recharge with money");
	cfg.get("max", "&6Already fully charged");

	// These lore lines describe the click-to-amount mapping, so they must stay in step with the
	// commands bound to each click type in the recharge GUI.
	String click = "&eLeft click +1";
	String clickShift = "&6Shift left click +10";
	String right = "&eRight click +100";
	String rightShift = "&6Shift right click +1000";
	cfg.get("guiLore", Arrays.asList(click, clickShift, right, rightShift));

	cfg.get("changeAmount", "&e([amount]&e)");
    }

    private enum Action {
	add, take, set, show, expcharge, moneycharge, recharge;

	/**
	 * Matches without regard to case and returns null when no constant matches, which `perform`
	 * uses to treat the argument as a player name instead.
	 */
	public static Action getByName(String search) {
	    for (Action one : Action.values()) {
		if (search.equalsIgnoreCase(one.name()))
		    return one;
	    }
	    return null;
	}
    }

    @Override
    @CAnnotation(info = "&eManage and check flight charges",
                 args = "(add/take/set/show/expcharge/moneycharge/recharge) (playerName) (amount)",
                 alias = true,
                 tab = {"add%%take%%set%%show%%expcharge%%moneycharge%%recharge", "playername"},
                 regVar = { 0, 1, 2, 3 },
                 consoleVar = { 2, 3 },
                 customAlias = { "!+recharge:recharge", "!fcharge" },
                 modules = "flightcharge",
                 others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Becomes 1 only when "-s" is given and the sender holds the silent permission; it then
	// suppresses the message to an online target who is not the sender.
	int silent = 0;
	Integer changeAmount = null;
	String name = null;
	Action act = Action.show;

	// Arguments are taken in any order: an integer becomes the amount (the last one wins), an
	// action name sets the action, and anything else becomes the target name.
	for (String oneArg : args) {
	    switch (oneArg.toLowerCase()) {
	    case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = 1;
		break;
	    default:

		try {
		    changeAmount = Integer.parseInt(oneArg);
		} catch (NumberFormatException e) {
		    if (Action.getByName(oneArg) != null)
			act = Action.getByName(oneArg);
		    else
			name = oneArg;
		}
		break;
	    }
	}

	CMIUser user = plugin.getUser(sender, name, this);
	if (user == null)
	    return null;

	// A missing amount becomes 0, so the paid actions skip their purchase block and still report
	// the current charge.
	if (changeAmount == null)
	    changeAmount = 0;

	// Only gates access here; recharge is handled wholly in this switch and returns before any
	// charge changes.
	switch (act) {
	case add:
	case take:
	case set:
	    if (!PermissionsManager.CMIPerm.command_flightcharge_admin.hasPermission(sender, true))
		return null;
	    break;

	case recharge:
	    if (!(sender instanceof Player))
		return false;

	    // The GUI is only opened if at least one payment method has a positive cost, and each
	    // button below is added only when its own cost is positive.
	    if (plugin.getFlightChargeManager().getMoneyRechargeCost() <= 0 && plugin.getFlightChargeManager().getExpRechargeCost() <= 0)
		return false;

	    Player player = (Player) sender;
	    CMIGui gui = new CMIGui(player);
	    gui.setTitle(plugin.getIM(this, "guiTitle"));
	    gui.addLock(GUIManager.InvType.Gui);
	    gui.addLock(GUIManager.InvType.Main);

	    CMIGuiButton b = new CMIGuiButton(3, new ItemStack(Material.DIAMOND));

	    b.addCommand(GUIManager.GUIClickType.Left, "cmi flightcharge moneycharge 1");
	    b.addCommand(GUIManager.GUIClickType.LeftShift, "cmi flightcharge moneycharge 10");
	    b.addCommand(GUIManager.GUIClickType.Right, "cmi flightcharge moneycharge 100");
	    b.addCommand(GUIManager.GUIClickType.RightShift, "cmi flightcharge moneycharge 1000");
	    b.setName(plugin.getIM(this, "buttonMoney"));
	    b.addLore(plugin.getIML(this, "guiLore"));

	    if (plugin.getFlightChargeManager().getMoneyRechargeCost() > 0)
		gui.addButton(b);

	    CMIGuiButton e = new CMIGuiButton(5, CMIMaterial.EXPERIENCE_BOTTLE.newItemStack());
	    e.addCommand(GUIManager.GUIClickType.Left, "cmi flightcharge expcharge 1");
	    e.addCommand(GUIManager.GUIClickType.LeftShift, "cmi flightcharge expcharge 10");
	    e.addCommand(GUIManager.GUIClickType.Right, "cmi flightcharge expcharge 100");
	    e.addCommand(GUIManager.GUIClickType.RightShift, "cmi flightcharge expcharge 1000");
	    e.setName(plugin.getIM(this, "buttonExp"));
	    e.addLore(plugin.getIML(this, "guiLore"));

	    if (plugin.getFlightChargeManager().getExpRechargeCost() > 0)
		gui.addButton(e);

	    gui.fillEmptyButtons();
	    gui.open();

	    return true;

	default:
	    break;
	}

	// Applies the action; show returns at once, while the others fall through to the shared
	// messaging and toggling below.
	switch (act) {
	case add:
	    user.getFlightCharge().addCharge(changeAmount);
	    user.saveIfOffline();
	    break;
	case take:
	    user.getFlightCharge().takeCharge(changeAmount);
	    user.saveIfOffline();
	    break;
	case set:
	    user.getFlightCharge().setCharge(changeAmount);
	    user.saveIfOffline();
	    break;
	case show:
	    plugin.info(this, sender, "charge", "[charge]", user.getFlightCharge().getSafeCharge().intValue(), "[max]",
		plugin.getFlightChargeManager().getMaxChargeLevel());
	    return true;
	case expcharge:
	    if (plugin.getFlightChargeManager().getExpRechargeCost() <= 0)
		return false;

	    if (changeAmount > 0) {
		if (user.getExp() == 0) {
		    plugin.sendMessage(sender, LC.Information_NotEnoughExp, "[exp]", 0);
		    return null;
		}
		// The user needs enough experience for at least one charge unit, or nothing is bought.
		if (user.getExp() < plugin.getFlightChargeManager().getExpRechargeCost()) {
		    plugin.sendMessage(sender, LC.Information_NotEnoughExp, "[exp]", 0);
		    return null;
		}
		double cost = changeAmount * plugin.getFlightChargeManager().getExpRechargeCost();
		if (user.getExp() < cost) {
		    // When the experience is short the amount is cut to what it pays for, e.g. cost 2.5
		    // per unit, 10 asked, 12 exp gives (int)(12 / 2.5) = 4 units costing 10.
		    changeAmount = (int) ((user.getExp()) / plugin.getFlightChargeManager().getExpRechargeCost());
		    cost = changeAmount * plugin.getFlightChargeManager().getExpRechargeCost();
		} 

		// Room left below the maximum; with max 100 and charge 98 it is 2, so a 4-unit purchase is
		// cut to 2 and its cost recomputed.
		Double maxLeft = user.getFlightCharge().getMax().intValue() - user.getFlightCharge().getSafeCharge();

		if (maxLeft < 1) {
		    plugin.info(this, sender, "max");
		    return null;
		}

		if (maxLeft < changeAmount) {
		    changeAmount = maxLeft.intValue();
		    cost = changeAmount * plugin.getFlightChargeManager().getExpRechargeCost();
		}

		// Spending is whole experience points, so a cost below 1 is raised to 1 and the amount is
		// recomputed from it, e.g. cost 0.5 per unit gives 1 point for 2 units.
		if ((int) cost == 0) {
		    cost = 1;
		    changeAmount = (int) (cost / plugin.getFlightChargeManager().getExpRechargeCost());
		}

		user.takeExp((int) cost);
		user.getFlightCharge().addCharge(changeAmount);
		// The rounding above can buy more units than the room left, so the charge is clamped back
		// to the maximum after adding.
		if (user.getFlightCharge().getSafeCharge() > user.getFlightCharge().getMax().intValue())
		    user.getFlightCharge().setCharge(user.getFlightCharge().getMax().doubleValue());

		user.saveIfOffline();
	    }
	    break;
	case moneycharge:

	    if (plugin.getFlightChargeManager().getMoneyRechargeCost() <= 0)
		return false;

	    if (changeAmount > 0) {
		// The same order of checks as the experience path, but the money cost is withdrawn as a
		// double with no rounding to a minimum of 1.
		if (user.getBalance() <= 0) {
		    plugin.sendMessage(sender, LC.econ_noMoney);
		    return null;
		}
		if (user.getBalance() < plugin.getFlightChargeManager().getMoneyRechargeCost()) {
		    plugin.sendMessage(sender, LC.econ_noMoney);
		    return null;
		}
		double cost = changeAmount * plugin.getFlightChargeManager().getMoneyRechargeCost();
		if (user.getBalance() < cost) {
		    changeAmount = (int) ((user.getBalance()) / plugin.getFlightChargeManager().getMoneyRechargeCost());
		    cost = changeAmount * plugin.getFlightChargeManager().getMoneyRechargeCost();
		}

		Double maxLeft = user.getFlightCharge().getMax().intValue() - user.getFlightCharge().getSafeCharge();

		if (maxLeft < 1) {
		    plugin.info(this, sender, "max");
		    return null;
		}

		if (maxLeft < changeAmount) {
		    changeAmount = maxLeft.intValue();
		    cost = changeAmount * plugin.getFlightChargeManager().getMoneyRechargeCost();
		}

		user.withdraw(cost);
		user.getFlightCharge().addCharge(changeAmount);
		if (user.getFlightCharge().getSafeCharge() > user.getFlightCharge().getMax().intValue())
		    user.getFlightCharge().setCharge(user.getFlightCharge().getMax().doubleValue());

		user.saveIfOffline();
	    }
	    break;
	default:
	    break;
	}

	// Because `&&` binds tighter than `||`, the target is always told when they are the sender,
	// and otherwise only when online and not silenced.
	if (silent == 0 && user.isOnline() || user.getName().equals(sender.getName())) {
	    plugin.info(this, user, "changed", "[charge]", user.getFlightCharge().getSafeCharge().intValue());
	    plugin.getFlightChargeManager().updateBossBar(user);
	}

	// A sender acting on someone else gets their own confirmation of the new level.
	if (!user.getName().equals(sender.getName())) {
	    plugin.info(this, sender, "newCharge", "[charge]", user.getFlightCharge().getSafeCharge().intValue());
	}

	// Toggling
	if (user.isOnline() && user.getFlightCharge().getSafeCharge() > 0 && plugin.getFlightChargeManager().isFlightChargeEnabledByDefault()) {
	    // Flight is enabled only for an online user with some charge left, and only when the
	    // manager's default setting has flight charge enabled.
	    user.getFlightCharge().setEnabled(true);
	    user.getPlayer().setAllowFlight(true);
	}
	return true;
    }
}
