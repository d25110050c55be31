/*
 * Entry point for in-game kit editing: with no arguments or a -p: page it shows the kit list for
 * editing, "new" or "add" starts adding a kit through chat input, and "edit" opens the editor GUI
 * for a named kit. The sender is cast to Player before any argument is read. getExtra registers
 * the texts used by the editing list, the chat prompts and the editor GUI, some of them as lists
 * of lines rather than single strings.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Kits.Kit;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Arrays;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class kiteditor implements Cmd {

	@Override
	public void getExtra(ConfigReader c) {
		c.get("kits", "&eKits: ");
		c.get("iconSet", "&eNew icon set for &6[kitname] &ekit");

		c.get("kitExists", "&eKit with this name already exist!");

		c.get("deleteConfirm", "&eClick me if you really want to remove (&6[kitname]&e) kit!");
		c.get("deleteConfirmFinal", "&cThis action is not reversible!");

		c.get("kitRemoved", "&eKit (&6[kitname]&e) removed");
		c.get("kitNotRemoved", "&cKit (&6[kitname]&c) could not be removed");

		c.get("addNewInfo", "&eType kit name into chat and press enter. Type '&6cancel&e' to cancel this action.");
		c.get("renameCommandInfo", "&eType new kit &6command &ename into chat and press enter. Type '&6cancel&e' to cancel this action.");

		c.get("renameConfigInfo", "&eType new kit &6config &ename into chat and press enter. Type '&6cancel&e' to cancel this action.");

		c.get("groupInfo", "&eType new group name into chat and press enter. Type '&6none&e' to remove group. Type '&6cancel&e' to cancel this action.");
		c.get("commandInfo", "&eType new command into chat and press enter. Type '&6cancel&e' to cancel this action. Possible placeholders: &6{USERNAME} {DISPLAYNAME} {WORLDNAME} {KITNAME} {RANDOMPLAYER}");
		c.get("conditionsInfo", "&eType new required permission node into chat and press enter. Type '&6cancel&e' to cancel this action");
		c.get("descInfo", "&eType new description into chat and press enter. Type '&6cancel&e' to cancel this action");

		c.get("renamed", "&eRenamed &6[kitname] &eto &6[newkitname]&e.");

		c.get("groupSet", "&eNew group (&6[groupname]&e) set for &6[kitname]");

		c.get("commandsListTitle", "&e✎&6Commands:");
		c.get("conditionsListTitle", "&e✎&6Conditions:");
		c.get("descListTitle", "&e✎&6Description:");
		c.get("ListTitleHover", "&eClick to open GUI");
		c.get("ListEditKitHover", "&cEdit &6[kitname]");
		c.get("ListAdd", " &2+");
		c.get("ListAddHover", "&2Add new");

		c.get("guiClickery", Arrays.asList("&eLeft mouse click to increase and right click to decrease", "&eHold &6Shift &eto speed process by 10 times", "&eRepeating fast clicks will speed amount change",
						"&eStop clicking for 1 sec to go back to default amount"));

		c.get("OffHand", "&ePlace offHand item over here");
		c.get("Helmet", "&ePlace helmet item over here");
		c.get("Chest", "&ePlace chest item over here");
		c.get("Legs", "&ePlace leggings over here");
		c.get("Boots", "&ePlace boots over here");
		c.get("Weight", "&eWeight: &6[Weight]");
		c.get("WeightExtra", Arrays.asList("&eHigher value have bigger priority", "&eKits should be in same group"));
		c.get("despiteWeight", "&eShow despite weight: &6[Weight]");
		c.get("despiteWeightExtra", Arrays.asList("&ePLayer is not getting access to kit, but can preview it"));
		c.get("Slot", "&eSlot: &6[slot]");
		c.get("SlotAuto", "&6Auto");
		c.get("Clone", "&eClone items from inventory");
		c.get("CloneExtra", Arrays.asList("&eUse right mouse button to include armors", "&eClick again to revert changes"));

		c.get("timeDelay", "&eDelay: &6[time]");
		c.get("usages", "&eCan be used for &6[times] &etimes");
		c.get("usagesUnlimited", "&6Unlimited");
		c.get("ignoreWeight", "&eShow despite weight: &6[state]");

		c.get("timeDelaySeconds", "&eIn seconds: &6[time]");
		c.get("moneyCost", "&eMoney cost: [cost]");
		c.get("expCost", "&eExp cost: [cost]");

		c.get("enabled", "&eEnabled");
		c.get("disabled", "&6Disabled");
		c.get("delete", "&6Delete kit");
		c.get("clickToSwitch", "&eClick to switch state");

		c.get("clickToEdit", "&eClick to start editing");
		c.get("editConfigName", Arrays.asList("&eClick to rename config name", "&eThis only determines permission node"));

		c.get("editCommandName", Arrays.asList("&eClick to rename command name", "&eThis sets command you need to use to get this kit"));

		c.get("clickToEdit", "&eClick to start editing");
		c.get("kitGroup", "&eKit group: &6[group]");
		c.get("dropItems", "&eDrop item if full: &6[state]");

		c.get("commands", "&eCommands:");
		c.get("conditions", "&eConditions:");
		c.get("desc", "&eDescription:");

		c.get("mainMenu", "&eMainMenu");
		c.get("settings", "&eSettings");
		c.get("icon", "&eIcon used when kit is &2available");
		c.get("iconCd", "&eIcon used when kit is &cunavailable");
	}

	@Override
	@CAnnotation(info = "&eKit editor.", tab = { "seticon%%", "kit" }, explanation = { "&ePermissions:", "&6cmi.kit.[kitName] &e- allows to use particular kit",
					"&6cmi.kit.bypass.money &e- bypass money requirement", "&6cmi.kit.bypass.exp &e- bypass exp requirement", "&6/cmi kiteditor &e- shows kit list" },
	regVar = -666, consoleVar = 666, others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		// The cast requires a player sender.
		Player player = (Player) sender;
		Integer page = null;

		// Only the first argument is checked for a page. A bad number such as -p:x prints the
		// stack trace and leaves page null, so execution falls through to the switch, where -p:x
		// matches no case and the command returns true with nothing shown.
		if (args.length > 0 && args[0].startsWith("-p:")) {
			try {
				page = Integer.parseInt(args[0].substring("-p:".length()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// page is still null when there are no arguments, and it is passed on as is.
		if (args.length == 0 || page != null) {
			plugin.getKitsManager().listPlayersKitsForEditing(player, page);
			return true;
		}

		if (args.length < 1)
			return false;

		switch (args[0]) {
		case "new":
		case "add":
			// The optional second argument is handed to the chat-add flow as the name, or null
			// when missing.
			plugin.getKitsManager().startChatKitAdd(player, args.length > 1 ? args[1] : null);
			return true;
		case "edit":
			// With no name given, null is passed to getKit, and if no kit comes back the message
			// shows an empty name.
			Kit editKit = plugin.getKitsManager().getKit(args.length > 1 ? args[1] : null, true);
			if (editKit == null) {
				// The message text comes from the kit command's registered messages.
				plugin.info(kit.class.getSimpleName(), sender, "kitDoesntExist", "[kitName]", args.length > 1 ? args[1] : "");
				return false;
			}
			// Passes true here, where the kit command's preview passes false.
			plugin.getKitsManager().openGuiEditorMain(editKit, player, true);
			return true;
		// Unknown subcommands do nothing and still return true.
		default:
			return true;
		}
	}
}
