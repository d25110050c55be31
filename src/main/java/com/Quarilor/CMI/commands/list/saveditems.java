/*
 * Manages named saved item stacks through the saved item manager. It can save the held item under
 * a name, hand a copy to a player, delete an entry, or open a paged GUI of all entries. perform
 * first scans every argument to set the action, flags and item lookup, then resolves the target
 * user and dispatches on the action. The GUI buttons build their commands from the command label
 * and this class's simple name, re-running this command with get, remove or list -p: arguments.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.SavedItems.SavedItem;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Arrays;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class saveditems implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
		// Default templates. The info entry is a multi-line block added as lore under each item in
		// the list GUI.
		config.get("info", Arrays.asList("&fLeft click to get item", "&fMiddle mouse click to detele"));
		config.get("got", "&eGot &6[name] &eitem");
		config.get("give", "&eGive &6[name] &eitem");
		config.get("removed", "&eRemoved &6[name] &eitem");
		config.get("saved", "&eSaved &6[name] &eitem");
		config.get("title", "&8[current]&7/&8[total]");
	}

	/**
	 * Subcommands chosen by a keyword argument. When several keywords appear, the last one wins.
	 */
	private enum Action {
		save, get, remove, list, give
	}

	@Override
	@CAnnotation(priority = 110, info = "&eSave or manage saved items", args = "[save/get/remove/list] (savedItemName) (-t:playerName) (-a:amount) (-s)", tab = "save%%get%%remove%%list", explanation = {}, regVar = {
			1, 2, 3, 4, 5 }, consoleVar = { 2, 3, 4, 5 }, others = true)
	public Boolean perform(final CMI cmi, final CommandSender sender, final String[] args) {
		Action a = null;
		boolean silent = false;
		String target = null;
		SavedItem item = null;

		int page = 1;
		Integer amount = null;

		// Arguments may come in any order. Any token that is not a keyword, -s, or a -t:, -a: or
		// -p: flag is looked up as a saved item name, and each lookup overwrites item, possibly
		// with null. Unparseable -a: or -p: values keep the previous value.
		for (String oneArg : args) {
			switch (oneArg) {
			case "save":
				a = Action.save;
				break;
			case "get":
				a = Action.get;
				break;
			case "remove":
				a = Action.remove;
				break;
			case "list":
				a = Action.list;
				break;
			case "give":
				a = Action.give;
				break;
			case "-s":
				// -s takes effect only when the sender has the silent permission; otherwise it is
				// ignored.
				if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
					silent = true;
				break;
			default:
				if (oneArg.startsWith("-t:")) {
					target = oneArg.substring("-t:".length());
				} else if (oneArg.startsWith("-a:")) {
					try {
						amount = Integer.parseInt(oneArg.substring("-a:".length()));
					} catch (Exception e) {
					}
				} else if (oneArg.startsWith("-p:")) {
					try {
						page = Integer.parseInt(oneArg.substring("-p:".length()));
					} catch (Exception e) {
					}
				} else {
					item = cmi.getSavedItemManager().getSavedItem(oneArg);
				}
				break;
			}
		}
		// Amounts below 1 are raised to 1, so -a:0 or -a:-5 both give 1. Without -a: the item
		// keeps its own amount.
		if (amount != null)
			amount = (amount < 1 ? 1 : amount);

		// The target user is resolved before the action is checked, so a call without an action
		// still goes through getUser first.
		final CMIUser user = cmi.getUser(sender, target, this);
		if (user == null)
			return null;

		if (a == null)
			return false;

		switch (a) {
		case save:
			// save and remove take the name from args[1], not from the parsed item, so the name
			// must be the second argument, as in "save sword".
			if (args.length < 2) {
				return false;
			}

			String name = args[1];

			ItemStack it = user.getItemInHand();

			if (it == null || it.getType().equals(Material.AIR)) {
				cmi.sendMessage(sender, LC.info_nothingInHand);
				return null;
			}

			// Names must be unique, so an existing entry is never overwritten.
			if (cmi.getSavedItemManager().getSavedItem(name) != null) {
				cmi.sendMessage(sender, LC.info_alreadyexist);
				return null;
			}

			// The held stack is cloned so later changes to the player's hand do not touch the
			// saved copy.
			SavedItem ditem = new SavedItem(name, it.clone());
			cmi.getSavedItemManager().addSavedItem(ditem);
			cmi.getSavedItemManager().save();
			cmi.info(this, sender, "saved", "[name]", ditem.getName());
			return true;
		case get:

			if (args.length < 2) {
				return false;
			}

			if (item == null) {
				cmi.sendMessage(sender, LC.info_dontexist);
				return null;
			}

			// get and give differ only in their message key. Both add the manager's updated clone
			// to the target's inventory.
			it = cmi.getSavedItemManager().getUpatedItemClone(user.getPlayer(), item);

			if (amount != null)
				it.setAmount(amount);

			if (it != null) {
				user.getInventory().addItem(it);
			}

			if (!silent)
				cmi.info(this, sender, "got", "[name]", item.getName());

			return true;
		case give:
			if (args.length < 2) {
				return false;
			}

			if (item == null) {
				cmi.sendMessage(sender, LC.info_dontexist);
				return null;
			}

			it = cmi.getSavedItemManager().getUpatedItemClone(user.getPlayer(), item);

			if (amount != null)
				it.setAmount(amount);

			if (it != null) {
				user.getInventory().addItem(it);
			}

			if (!silent)
				cmi.info(this, sender, "give", "[name]", item.getName());

			return true;
		case remove:

			if (args.length < 2) {
				return false;
			}

			name = args[1];

			SavedItem rem = cmi.getSavedItemManager().getSavedItem(name);
			if (rem == null) {
				cmi.sendMessage(sender, LC.info_dontexist);
				return null;
			}
			cmi.getSavedItemManager().removeSavedItem(name);
			cmi.info(this, sender, "removed", "[name]", rem.getName());
			return true;

		case list:
			// The GUI opens for the target player, so an offline target ends here with false.
			if (!user.isOnline())
				return false;

			CMIGui gui = new CMIGui(user.getPlayer());
			gui.addLock(GUIManager.InvType.Gui);
			Integer invSize = GUIManager.GUIRows.r6.getFields();
			gui.setInvSize(invSize);

			// Page size is the full invSize when every item fits, otherwise invSize - 9, leaving
			// one row of nine free for the arrow buttons. With 54 slots and 60 items, each page
			// holds 45 entries.
			PageInfo pi = new PageInfo(cmi.getSavedItemManager().getSavedItemMap().size() > invSize ? invSize - 9 : invSize, cmi.getSavedItemManager().getSavedItemMap().size(), page);
			gui.setTitle(cmi.getIM(this, "title", "[current]", pi.getCurrentPage(), "[total]", pi.getTotalPages()));

			// PageInfo decides which entries belong to the current page: isBreak ends the loop,
			// and a failed isEntryOk skips the entry.
			for (Map.Entry<?, SavedItem> one : cmi.getSavedItemManager().getSavedItemMap().entrySet()) {
				if (pi.isBreak())
					break;
				if (!pi.isEntryOk())
					continue;

				CMIGuiButton b = new CMIGuiButton(one.getValue().getItem());
				b.addCommand(GUIManager.GUIClickType.Left, cmi.getCommandManager().getLabel() + " " + getClass().getSimpleName() + " get " + one.getValue().getName());
				// Middle click carries two commands here, remove for this item and list.
				b.addCommand(GUIManager.GUIClickType.MiddleMouse, cmi.getCommandManager().getLabel() + " " + getClass().getSimpleName() + " remove " + one.getValue().getName());
				b.addCommand(GUIManager.GUIClickType.MiddleMouse, cmi.getCommandManager().getLabel() + " " + getClass().getSimpleName() + " list");
				b.addLore("");
				b.addLore("");
				b.addLore("&f" + one.getValue().getName());
				b.addLore(cmi.getIML(this, "info"));
				gui.addButton(b);
			}

			// Arrow buttons exist only when the items do not fit on one page. Each arrow is added
			// only if its target page differs from the current one.
			if (cmi.getSavedItemManager().getSavedItemMap().size() > invSize) {

				CMIGuiButton b3 = new CMIGuiButton(gui.getSlot(GUIManager.GUIButtonLocation.bottomRight), new ItemStack(Material.ARROW));
				b3.addCommand(GUIManager.GUIClickType.Left, cmi.getCommandManager().getLabel() + " " + getClass().getSimpleName() + " list -p:" + pi.getNextPageNumber());
				b3.setName(cmi.getMsg(LC.info_nextPageHover));
				if (pi.getNextPageNumber() != pi.getCurrentPage())
					gui.addButton(b3);

				CMIGuiButton b4 = new CMIGuiButton(gui.getSlot(GUIManager.GUIButtonLocation.bottomLeft), new ItemStack(Material.ARROW));
				b4.addCommand(GUIManager.GUIClickType.Left, cmi.getCommandManager().getLabel() + " " + getClass().getSimpleName() + " list -p:" + pi.getPrevPageNumber());
				b4.setName(cmi.getMsg(LC.info_prevPageHover));
				if (pi.getPrevPageNumber() != pi.getCurrentPage())
					gui.addButton(b4);
			}
			gui.open();

			return true;

		default:
			break;
		}
		return false;
	}
}
