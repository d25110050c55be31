/*
 * Handles the hologram command. Arguments are scanned into an action word, a "-p:" page number and
 * a hologram name, then dispatched in a fixed order. That order is command-list editing via
 * "editcommands", then gui or delete for an existing named hologram, then text-line editing via
 * "edittext", "info" or a lone name, and finally creating a hologram or listing holograms by
 * distance with paging. Each edit path resets the hologram for all players, rebuilds its pages and
 * saves. Delete and create re-run the command to show the refreshed list or the new hologram's
 * info.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Holograms.CMIHologram;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.ListEditor;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class hologram implements Cmd {

	@Override
	public void getExtra(ConfigReader cfg) {
		cfg.get("howTo", "&cTo create new hologram perform &e/cmi hologram new &6[name]");

		cfg.get("gui", "&7---- &f<Open settings gui> &7----");
		cfg.get("guiHover", "&7Open hologram settings GUI");
		cfg.get("interval", "&7Update every &6[second] &7seconds");
		cfg.get("intervalLore", Arrays.asList("&7How often, in seconds, information on the hologram is updated", "&7If text is not changing, set it to -1"));

		cfg.get("pageInterval", "&7Change page every &6[second] &7seconds");
		cfg.get("pageIntervalLore", Arrays.asList("&7How often, in seconds, hologram page is changed automatically"));
		cfg.get("pageIntervalNoPages", "&4This hologram doesn't have any pages yet");

		cfg.get("text", "&7Spacing for text &6[space]");
		cfg.get("usync", "&7Text change in sync: &6[state]");

		cfg.get("reqPermission", "&7Requires permission to see: &6[state]");
		
		cfg.get("teleport", "&7Teleport to hologram location");

		cfg.get("icon", "&7Spacing for icons &6[space]");
		cfg.get("iconLore", Arrays.asList("&7Defines distance between objects"));
		cfg.get("range", "&7Show range: &6[blocks]");
		cfg.get("rangeLore", Arrays.asList("&7Defines area around hologram to show or hide it"));

		cfg.get("updateRange", "&7Update range: &6[blocks]");
		cfg.get("updateRangeLore", Arrays.asList("&7Defines area around hologram to trigger update"));

		cfg.get("relocate", "&7Relocate");
		cfg.get("relocateLore", Arrays.asList("&7Relocates hologram to your current location"));

		cfg.get("interact", "&7Interactable: &6[state]");
		cfg.get("commands", "&7Commands:");

		cfg.get("particles", "&7Show particles: &6[state]");

		cfg.get("big", "&7Big button: &6[state]");
		cfg.get("bigLore", Arrays.asList("&7Keep in mind that big button mode", "&7Will prevent you from moving past it"));

		cfg.get("order", "&7Downwards placement: &6[state]");

		cfg.get("moveX", "&7X:&e[x]");
		cfg.get("moveY", "&7Y:&e[y]");
		cfg.get("moveZ", "&7Z:&e[z]");
		cfg.get("shift", Arrays.asList("&eChange by 0.01 or hold shift to change by 0.1"));

		cfg.get("list", "&6[place]&e. [name]");

		cfg.get("addInfo", "&eEnter new line text. Type &6cancel &eto cancel. Extra variables: &6ICON:&7[Value] &6SICON:&7[Value]&e where &7Value&e- &7[MaterialName-amount]%enchanted%&e, &7%itemInHand%&e, &7Head:[headOwner]");
	}

	/**
	 * getByName maps "new" to createnew, otherwise matches constant names ignoring case, and
	 * returns null for unknown words. So "edittext" is not an action and is taken as the hologram
	 * name.
	 */
	private enum Action {
		edit, moveup, movedown, createnew, addline, info, deleteLine, gui, list, delete, editCommands;

		public static Action getByName(String name) {
			if (name.equalsIgnoreCase("new"))
				return Action.createnew;
			for (Action one : Action.values()) {
				if (one.name().equalsIgnoreCase(name))
					return one;
			}
			return null;
		}
	}

	@Override
	@CAnnotation(
	    info = "&eCreate holograms",
	    tab = "new",
	    regVar = -66,
	    consoleVar = 666,
	    others = false,
	    modules = "holograms"
	)
	public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {
		// The sender is cast to Player because its location and editor session are used below.
		Player player = (Player) sender;

		Action action = null;
		Integer page = null;
		String hologramName = null;

		for (String arg : args) {
			// Only the first action word counts; later ones fall through and can become the name
			// if none is set.
			if (action == null && (action = Action.getByName(arg)) != null)
				continue;
			// "-p:3" sets page 3; a malformed "-p:x" is not skipped and may become the hologram
			// name.
			if (page == null && arg.startsWith("-p:")) {
				try {
					page = Integer.parseInt(arg.substring("-p:".length()));
					continue;
				} catch (Exception e) {
				}
			}
			if (hologramName == null) {
				hologramName = arg;
			}
		}

		// Checked before the general lookup because the hologram name is the second argument here,
		// and an unknown name returns false.
		if (args.length >= 2 && args[0].equalsIgnoreCase("editcommands")) {
			CMIHologram holo = plugin.getHologramManager().getByName(args[1]);
			if (holo == null)
				return false;
			ListEditor.processListEditing(args, player, this.getClass().getSimpleName(), holo.getName(), holo.getCommands(), true, "editcommands", false, ListEditor.listEditorType.commands);
			plugin.getHologramManager().resetHoloForAllPlayers(holo);
			holo.updatePages();
			plugin.getHologramManager().save();
			return true;
		}

		// For a known hologram a missing action defaults to info, which passes the switch and
		// reaches text editing or the howTo message below. Only gui and delete finish here.
		CMIHologram holo = plugin.getHologramManager().getByName(hologramName);
		if (holo != null) {
			if (action == null)
				action = Action.info;
			switch (action) {
			case gui:
				plugin.getHologramManager().openGui(player, holo);
				return true;
			case delete:
				plugin.getHologramManager().removeHolo(holo);
				// Re-running the bare command shows the updated list.
				plugin.performCommand(sender, "cmi hologram");
				return true;
			default:
				break;
			}
		}

		// Because && binds tighter than ||, this matches "edittext <name> ..." or "info <name>
		// ...", or exactly one argument, which is then the name itself.
		if (args.length >= 2 && (args[0].equalsIgnoreCase("edittext") || args[0].equalsIgnoreCase("info")) || args.length == 1) {
			CMIHologram target = plugin.getHologramManager().getByName(args.length == 1 ? args[0] : args[1]);
			if (target == null)
				return false;

			// The GUI link is shown only when opening the editor, not on the longer argument lists
			// of an edit step.
			if (args.length == 1 || args.length == 2) {
				RawMessage rm = new RawMessage();
				rm.add(plugin.getIM(this, "gui"), plugin.getIM(this, "guiHover"), "cmi hologram " + target.getName() + " gui");
				rm.show(sender);
			}

			// ListEditor works on the hologram's live line list. Then the hologram is reset for
			// viewers, pages are rebuilt and the manager saved, so the edit shows and persists.
			ListEditor.processListEditing(args, player, this.getClass().getSimpleName(), target.getName(), target.getLines(), true, "edittext", false, ListEditor.listEditorType.text);
			plugin.getHologramManager().resetHoloForAllPlayers(target);
			target.updatePages();
			plugin.getHologramManager().save();
			return true;
		}
		// With no action word, for example a bare "/cmi hologram", the list is shown.
		if (action == null)
			action = Action.list;

		switch (action) {
		case createnew:
			if (hologramName == null) {
				plugin.sendMessage(sender, LC.info_wrongName);
				return null;
			}
			// New holograms sit one block above the player's location; the clone keeps the
			// player's own location unchanged.
			CMIHologram newHolo = new CMIHologram(hologramName, player.getLocation().clone().add(0, 1, 0));
			newHolo.makePersistent();
			plugin.getHologramManager().addHologram(newHolo);
			plugin.getHologramManager().save();
			// Runs the info subcommand so the creator lands straight in the line editor.
			plugin.performCommand(sender, "cmi hologram info " + hologramName);
			return true;
		case list:
			List<CMIHologram> list = plugin.getHologramManager().getHologramsByDistance(player.getLocation());
			// Missing or non-positive pages fall back to page 1.
			if (page == null || page < 1) {
				page = 1;
			}
			// Ten entries per page: the loop stops once isBreak reports true and skips entries for
			// which isEntryOk is false.
			PageInfo pi = new PageInfo(10, list.size(), page);
			for (CMIHologram one : list) {
				if (pi.isBreak())
					break;
				if (!pi.isEntryOk())
					continue;
				RawMessage rm = new RawMessage();
				// Each row is a clickable name that opens info, followed by a delete symbol that
				// runs "<name> delete".
				rm.add(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), "[name]", one.getName()) + "   ", plugin.getMsg(LC.modify_editSymbolHover, "[text]", one.getName()),
				    "cmi " + this.getClass().getSimpleName() + " info " + one.getName());
				rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", one.getName()),
				    "cmi " + this.getClass().getSimpleName() + " " + one.getName() + " delete");
				rm.show(sender);
			}

			RawMessage rm = new RawMessage();
			rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), null, "/cmi hologram new ");
			rm.show(sender);
			// Page links reuse "list" with the "-p:" prefix, which the argument scan above reads
			// back.
			plugin.ShowPagination(sender, pi, "cmi " + this.getClass().getSimpleName() + " list", "-p:");
			return true;
		// Other actions without a matching hologram, such as gui on an unknown name, show the
		// create hint and return null.
		default:
			plugin.info(this, sender, "howTo");
			return null;
		}
	}

}
