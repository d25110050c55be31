/*
 * Implements the portals command for a player sender. perform scans the arguments for a page flag
 * and an action word, then branches on the action and the argument count. list prints a paged,
 * clickable list of portals sorted by distance from the player. nearest re-runs the command as
 * edit or list, and new creates a portal from the player's selection. Two-argument edit opens an
 * editor GUI whose buttons issue four-argument edit commands, followed by a plain edit that
 * reopens it, so the GUI and the setter branch must agree on field keywords. All portal state
 * lives in the portal manager, which also saves it.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIButtonMethod;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIRows;
import com.Quarilor.CMI.Modules.GUI.GUIManager.InvType;
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.Portals.CMIPortal;
import com.Quarilor.CMI.Modules.Portals.CuboidArea;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.tp.Teleportations.TeleportType;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.ListEditor;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class portals implements Cmd {
    /**
     * Subcommand words recognised anywhere in the arguments. moveup, movedown, add, remove and
     * commands have no branch of their own and reach the command-list section at the end of
     * perform.
     */
    private enum Action {
	edit, showbungeemsg, bungeeloc, createnew, commands, list, nearest, moveup, movedown, add, remove;

	/**
	 * Matching ignores case and returns null for an unknown word. "new" is checked first because
	 * new is a Java keyword and cannot be a constant name, so it maps to createnew.
	 */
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

    /**
     * Registers the default texts for this command's message keys. The keys are the ones later
     * looked up through plugin.info(this, ...) and getIM(this, ...), and bracketed tokens such as
     * [portalName] are the placeholders those calls replace.
     */
    @Override
    public void getExtra(ConfigReader config) {
	config.get("collides", "&cCollides with &6[portalName] &eportal");
	config.get("exist", "&cPortal with this name already exist");
	config.get("notExist", "&cPortal with this name doesn't exist");
	config.get("locationSet", "&ePortal location set to your position for &6[portalName]");
	config.get("removed", "&ePortal &6[portalName] &eremoved");
	config.get("click", "&eClick to set tp location for &6[portalName] &eto your current position");
	config.get("bungeeSet", "&eTravel to position and click on this message to set teleport location");
	config.get("list", "&e[number]. &6[portalName]");
	config.get("redefine", "&eRedefine area from current selection");
	config.get("particles", "&eParticles: &6[state]");
	config.get("particleType", "&eParticle type: &6[type]");
	config.get("particleAmount", "&eParticle amount: &6[amount]");
	config.get("particlePercent", "&ePercentage of sides shrinked particles: &6[amount]%");
	config.get("activationRange", "&eActivation range: &6[amount]");
	config.get("bungeeTeleport", "&eTeleport to exact bungee location: [state]");
	config.get("requiresPermission", "&eRequires &7[perm] &epermission to use: [state]");
	config.get("informPermission", "&eInform on missing permission: [state]");
	config.get("teleportToLocation", "&eTeleport to portal location");
	config.get("teleportToTarget", "&eTeleport to portal target location");
	config.get("performCommandsWithoutTp", "&ePerform commands without valid teleport location");
	config.get("editCommands", "&eEdit portal commands");
	config.get("setTeleportLocation", "&eSet teleport location");
	config.get("setSafeLocation", "&eSet safe outside location");
	config.get("save", "&eSave changes to file");
	config.get("removePortal", "&eREMOVE PORTAL");
	config.get("cantUsePortal", "&cYou can't use this portal");
    }

    @Override
    @CAnnotation(priority = 125, info = "&eSet portals", args = "(new/nearest) (portalName)", tab = "new%%nearest", explanation = {}, regVar = -666, consoleVar = 666, modules = "portals", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// The cast requires a player sender, since the list, nearest, new and edit branches read the
	// player's location, selection or inventory.
	Player player = (Player) sender;

	Integer page = null;
	Action action = null;

	// First "-p:<number>" argument sets the page, first recognized word sets the action
	for (String arg : args) {
	    // The page == null test lets only the first valid -p: flag count. A flag that fails to
	    // parse, such as "-p:x", does not continue, so it is then tried as an action word and
	    // yields null.
	    if (arg.startsWith("-p:") && page == null) {
		try {
		    page = Integer.parseInt(arg.substring("-p:".length()));
		    continue;
		} catch (Exception e) {
		}
	    }

	    // Every argument, portal names included, is tried as an action until one matches. Later
	    // branches still read the portal name from args[1], which assumes the action word came
	    // first.
	    if (action == null)
		action = Action.getByName(arg);
	}

	// With no arguments the defaults give page 1 of the list.
	if (page == null)
	    page = 1;

	if (action == null)
	    action = Action.list;

	if (action.equals(Action.list)) {

	    plugin.sendMessage(sender, LC.info_Spliter);

	    List<CMIPortal> portals = plugin.getPortalManager().getPortalsByDistance(player.getLocation());

	    // PageInfo gets the per-page count 10, the total and the requested page. In the loop
	    // isBreak stops iteration and isEntryOk skips entries, so only the entries it accepts are
	    // printed, numbered by getPositionForOutput.
	    PageInfo pi = new PageInfo(10, portals.size(), page);
	    for (CMIPortal one : portals) {
		if (pi.isBreak())
		    break;
		if (!pi.isEntryOk())
		    continue;

		RawMessage rm = new RawMessage();

		// Each line shows the world and the low and high corner block coordinates on hover, and
		// clicking it runs "cmi portals edit <name>" to open the editor.
		rm.add(plugin.getIM(this, "list", "[number]", pi.getPositionForOutput(), "[portalName]", one.getName()), "&e" + one.getWorldName() + " \\n" + plugin.getMsg(LC.Selection_CoordsTop, "[x]", one.getArea().getLowLoc().getBlockX(), "[y]", one.getArea().getLowLoc().getBlockY(), "[z]", one.getArea().getLowLoc().getBlockZ()) + " \\n" + plugin.getMsg(LC.Selection_CoordsBottom, "[x]", one.getArea().getHighLoc().getBlockX(), "[y]", one.getArea().getHighLoc().getBlockY(), "[z]", one.getArea().getHighLoc().getBlockZ()), "cmi portals edit " + one.getName());
		rm.show(sender);
	    }

	    RawMessage rm = new RawMessage();

	    // getClass().getSimpleName() gives "portals", so this suggestion and the pagination
	    // command are built from the class name.
	    rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), null, "/cmi " + getClass().getSimpleName() + " new ");
	    rm.show(sender);

	    // The "-p:" prefix passed here must match the flag parsed at the top of perform for page
	    // links to work.
	    plugin.ShowPagination(sender, pi, "cmi " + getClass().getSimpleName(), "-p:");

	    return true;

	}

	if (action.equals(Action.nearest)) {

	    List<CMIPortal> portals = plugin.getPortalManager().getPortalsByDistance(player.getLocation());

	    // getPortalsByDistance is ordered nearest first here, so index 0 is the closest portal. An
	    // empty list falls back to the list view.
	    String portalName = portals.isEmpty() ? null : portals.get(0).getName();

	    if (portalName != null)
		plugin.performCommand(sender, "cmi " + getClass().getSimpleName() + " edit " + portalName);
	    else
		plugin.performCommand(sender, "cmi " + getClass().getSimpleName() + " list");

	    return true;
	}

	if (action.equals(Action.createnew)) {
	    // Without a name at args[1] this block is skipped, and perform ends at the final return
	    // true with no message.
	    if (args.length > 1) {

		// Checks run in order: a selection must exist, it must not overlap another portal, and the
		// name must be unused. Each failure sends a message and returns null before anything is
		// created.
		CuboidArea ca = plugin.getSelectionManager().getSelectionCuboid(player);
		if (ca == null) {
		    plugin.sendMessage(sender, LC.Selection_SelectPoints, "[tool]", CMI.getInstance().getConfigManager().getSelectionTool().getRealName());
		    return null;
		}

		CMIPortal blockingPortal = plugin.getPortalManager().collidesWithPortal(ca);
		if (blockingPortal != null) {
		    plugin.info(this, sender, "collides", "[portalName]", blockingPortal.getName());
		    return null;
		}

		CMIPortal p = plugin.getPortalManager().getByName(args[1]);
		if (p != null) {
		    plugin.info(this, sender, "exist");
		    return null;
		}

		// The new portal takes its area and world from the selection and its name from args[1],
		// exactly as typed.
		p = new CMIPortal();
		p.setArea(ca);
		p.setName(args[1]);
		p.setWorld(ca.getWorld());
		plugin.getPortalManager().addPortal(p);

		// On a BungeeCord network the player gets a clickable message that runs bungeeLoc with
		// "bungee:<this server's one-word name>". Otherwise a click sets the local teleport
		// location, and the editor opens at once.
		if (plugin.getBungeeCordManager().isBungeeCord()) {
		    RawMessage rm = new RawMessage();

		    rm.add(plugin.getIM(this, "bungeeSet"), "&e" + plugin.getBungeeCordManager().getThisServerName() + ": &6" + p.getName(), "cmi portals bungeeLoc " + p.getName() + " bungee:" + plugin.getBungeeCordManager().getThisServerNameOneWord());
		    rm.show(sender);
		} else {
		    RawMessage rm = new RawMessage();

		    rm.add(plugin.getIM(this, "click", "[portalName]", p.getName()), plugin.getMsg(LC.info_Click), "cmi portals edit " + p.getName() + " location true");
		    rm.show(sender);

		    plugin.performCommand(sender, "cmi " + getClass().getSimpleName() + " edit " + p.getName());
		}

		// The visualizers are refreshed and the portals saved only after the portal is registered
		// with the manager.
		plugin.getPortalManager().handlePortalVisualizerUpdates();
		plugin.getPortalManager().savePortals();
		return true;
	    }

	}

	// Exactly two arguments opens the editor. A portal name alone is not enough, because the
	// action must be edit.
	if (args.length == 2 && action.equals(Action.edit)) {
	    CMIPortal p = plugin.getPortalManager().getByName(args[1]);
	    if (p == null) {
		plugin.info(this, sender, "notExist");
		return null;
	    }

	    {
		// Closing the GUI saves the portals through onClose, and the close method set further down
		// also calls savePortalsStatic.
		CMIGui gui = new CMIGui(player) {
		    @Override
		    public void onClose() {
			plugin.getPortalManager().savePortals();
		    }
		};
		gui.setTitle("&8" + p.getName());

		gui.addLock(InvType.Gui);
		gui.addLock(InvType.Main);

		// Five rows give slots 0 to 44, so 44 is the highest usable slot and the remove button
		// sits in the last one.
		gui.setInvSize(GUIRows.r5);

		// The toggled value is fixed when the GUI is built, for example !p.isEnabled(). The second
		// command, a plain edit, reopens the editor so the next click again flips the current
		// state.
		CMIGuiButton b = new CMIGuiButton(0, p.isEnabled() ? CMIMaterial.GREEN_WOOL : CMIMaterial.RED_WOOL, p.isEnabled() ? plugin.getMsg(LC.info_variables_Enabled) : plugin.getMsg(LC.info_variables_Disabled));
		b.addCommand("cmi portals edit " + p.getName() + " enabled " + !p.isEnabled());
		b.addCommand("cmi portals edit " + p.getName());
		gui.addButton(b);

		b = new CMIGuiButton(2, p.isShowParticles() ? CMIMaterial.GREEN_WOOL : CMIMaterial.RED_WOOL, plugin.getIM(this, "particles", "[state]", p.isShowParticles() ? plugin.getMsg(LC.info_variables_Enabled) : plugin.getMsg(LC.info_variables_Disabled)));
		b.addCommand("cmi portals edit " + p.getName() + " particles " + !p.isShowParticles());
		b.addCommand("cmi portals edit " + p.getName());
		gui.addButton(b);

		b = new CMIGuiButton(3, p.getEffect().getIcon(), plugin.getIM(this, "particleType", "[type]", p.getEffect().getName()));
		// The trailing "true" is only a placeholder: the setter branch requires exactly four
		// arguments but ignores this value.
		b.addCommand(GUIClickType.Left, "cmi portals edit " + p.getName() + " nextparticle true");
		b.addCommand(GUIClickType.Right, "cmi portals edit " + p.getName() + " prevparticle true");
		b.addCommand("cmi portals edit " + p.getName());
		gui.addButton(b);

		b = new CMIGuiButton(4, CMIMaterial.BLACK_WOOL, plugin.getIM(this, "particleAmount", "[amount]", p.getParticleAmount()));
		// New values are computed from the amount at build time. With an amount of 5, left sends
		// 6, shift-left 15, right 4 and shift-right -5.
		b.addCommand(GUIClickType.Left, "cmi portals edit " + p.getName() + " particleamount " + (p.getParticleAmount() + 1));
		b.addCommand(GUIClickType.LeftShift, "cmi portals edit " + p.getName() + " particleamount " + (p.getParticleAmount() + 10));
		b.addCommand(GUIClickType.Right, "cmi portals edit " + p.getName() + " particleamount " + (p.getParticleAmount() - 1));
		b.addCommand(GUIClickType.RightShift, "cmi portals edit " + p.getName() + " particleamount " + (p.getParticleAmount() - 10));
		b.addCommand("cmi portals edit " + p.getName());

		gui.addButton(b);

		// Same step scheme as the amount button, applied to the percentage passed to
		// setPercentToHide through the particlefade keyword.
		b = new CMIGuiButton(5, CMIMaterial.BROWN_WOOL, plugin.getIM(this, "particlePercent", "[amount]", p.getPercentToHide()));
		b.addCommand(GUIClickType.Left, "cmi portals edit " + p.getName() + " particlefade " + (p.getPercentToHide() + 1));
		b.addCommand(GUIClickType.LeftShift, "cmi portals edit " + p.getName() + " particlefade " + (p.getPercentToHide() + 10));
		b.addCommand(GUIClickType.Right, "cmi portals edit " + p.getName() + " particlefade " + (p.getPercentToHide() - 1));
		b.addCommand(GUIClickType.RightShift, "cmi portals edit " + p.getName() + " particlefade " + (p.getPercentToHide() - 10));
		b.addCommand("cmi portals edit " + p.getName());
		gui.addButton(b);

		b = new CMIGuiButton(6, CMIMaterial.COMPASS, plugin.getIM(this, "activationRange", "[amount]", p.getActivationRange()));
		b.addCommand(GUIClickType.Left, "cmi portals edit " + p.getName() + " activationrange " + (p.getActivationRange() + 1));
		b.addCommand(GUIClickType.LeftShift, "cmi portals edit " + p.getName() + " activationrange " + (p.getActivationRange() + 10));
		b.addCommand(GUIClickType.Right, "cmi portals edit " + p.getName() + " activationrange " + (p.getActivationRange() - 1));
		b.addCommand(GUIClickType.RightShift, "cmi portals edit " + p.getName() + " activationrange " + (p.getActivationRange() - 10));
		b.addCommand("cmi portals edit " + p.getName());
		gui.addButton(b);

		// Shown only when the portal has a bungee server. The click override flips the
		// exact-location flag directly on the portal object, and the added edit command reopens
		// the editor.
		if (p.getBungeeServer() != null)
		    gui.addButton(new CMIGuiButton(25, p.isToExactBungeeLocation() ? CMIMaterial.GREEN_WOOL : CMIMaterial.RED_WOOL, plugin.getIM(this, "bungeeTeleport", "[state]", p.isToExactBungeeLocation())) {
			@Override
			public void click(GUIClickType type) {
			    p.setToExactBungeeLocation(!p.isToExactBungeeLocation());
			}
		    }.addCommand("cmi portals edit " + p.getName()));

		b = new CMIGuiButton(20, p.getPerformCommandsWithoutTp() ? CMIMaterial.GREEN_WOOL : CMIMaterial.RED_WOOL, plugin.getIM(this, "performCommandsWithoutTp"));
		b.addCommand("cmi portals edit " + p.getName() + " performCommands " + !p.getPerformCommandsWithoutTp());
		b.addCommand("cmi portals edit " + p.getName());
		gui.addButton(b);

		b = new CMIGuiButton(21, CMIMaterial.ENCHANTED_BOOK, plugin.getIM(this, "editCommands"));
		b.addCommand("cmi portals commands " + p.getName());
		b.setCloseInv(true);
		gui.addButton(b);

		// Unlike the command buttons, this button changes state in place: it toggles, redraws its
		// own item through updateLooks and update(gui), and saves at once without reopening.
		gui.addButton(new CMIGuiButton(23) {
		    @Override
		    public void click(GUIClickType type) {
			p.setRequiresPermission(!p.isRequiresPermission());
			updateLooks();
			update(gui);
			plugin.getPortalManager().savePortals();
		    }

		    @Override
		    public void updateLooks() {
			setItem(p.isRequiresPermission() ? CMIMaterial.GREEN_WOOL.newItemStack() : CMIMaterial.RED_WOOL.newItemStack());
			// The permission shown is built from the lower-cased portal name through
			// CMIPerm.command_portal_$1.
			setName(plugin.getIM("portals", "requiresPermission", "[state]", p.isRequiresPermission(), "[perm]", CMIPerm.command_portal_$1.getPermission(p.getName().toLowerCase())));
		    }

		});

		gui.addButton(new CMIGuiButton(24) {
		    @Override
		    public void click(GUIClickType type) {
			p.setInformOnMissingPerm(!p.isInformOnMissingPerm());
			updateLooks();
			update(gui);
			plugin.getPortalManager().savePortals();
		    }

		    @Override
		    public void updateLooks() {
			setItem(p.isInformOnMissingPerm() ? CMIMaterial.GREEN_STAINED_GLASS.newItemStack() : CMIMaterial.PINK_STAINED_GLASS.newItemStack());
			setName(plugin.getIM("portals", "informPermission", "[state]", p.isInformOnMissingPerm()));
		    }

		});

		// Green when a safe location exists. Left click stores the player's current position and
		// right click clears it.
		b = new CMIGuiButton(38, p.getSafeLoc() != null ? CMIMaterial.GREEN_WOOL : CMIMaterial.RED_WOOL, plugin.getIM(this, "setSafeLocation"));
		b.addCommand(GUIClickType.Left, "cmi portals edit " + p.getName() + " safelocation true");
		b.addCommand(GUIClickType.Right, "cmi portals edit " + p.getName() + " safelocation false");
		b.addCommand("cmi portals edit " + p.getName());
		gui.addButton(b);

		// Green when a local teleport location is set, or on BungeeCord when a bungee location is
		// set. In bungee mode a left click resends the clickable set message and closes the
		// inventory, so the player can walk to the spot and click it.
		b = new CMIGuiButton(39, (p.getTpLoc() != null || (plugin.getBungeeCordManager().isBungeeCord() && p.getBungeeLocation() != null)) ? CMIMaterial.GREEN_WOOL : CMIMaterial.RED_WOOL, plugin.getIM(this, "setTeleportLocation"));
		if (plugin.getBungeeCordManager().isBungeeCord()) {
		    b.addLore(plugin.getMsg(LC.info_bungee_server, "[name]", p.getBungeeServer() == null ? "notSet" : p.getBungeeServer()));
		    b.addLore(plugin.getMsg(LC.Location_OneLiner, "[location]", p.getBungeeLocation() == null ? "notSet" : p.getBungeeLocation()));
		    b.addCommand(GUIClickType.Left, "cmi portals showbungeemsg " + p.getName());
		    b.addCommand(GUIClickType.Right, "cmi portals edit " + p.getName() + " location false");

		    b.setCloseInv(true);
		} else {
		    b.addLore(plugin.getMsg(LC.Location_OneLiner, "[location]", plugin.getPlayerManager().convertLocToStringShort(p.getTpLoc())));
		    b.addCommand(GUIClickType.Left, "cmi portals edit " + p.getName() + " location true");
		    b.addCommand(GUIClickType.Right, "cmi portals edit " + p.getName() + " location false");
		    b.addCommand("cmi portals edit " + p.getName());
		}

		gui.addButton(b);

		// teleport goes to the stored teleport location, while teleportoutside goes to the area's
		// free outside location.
		gui.addButton(new CMIGuiButton(40, CMIMaterial.FILLED_MAP, plugin.getIM(this, "teleportToTarget")).addCommand("cmi portals edit " + p.getName() + " teleport true"));

		gui.addButton(new CMIGuiButton(41, CMIMaterial.MAP, plugin.getIM(this, "teleportToLocation")).addCommand("cmi portals edit " + p.getName() + " teleportoutside true"));

		b = new CMIGuiButton(42, CMIMaterial.OAK_FENCE.getMaterial(), plugin.getIM(this, "redefine"));
		b.addCommand("cmi portals edit " + p.getName() + " redefine true");
		gui.addButton(b);

		gui.addButton(new CMIGuiButton(44, CMIMaterial.RED_WOOL, plugin.getIM(this, "removePortal")).addCommand("cmi portals edit " + p.getName() + " remove true"));

		// The close method is resolved by name on the portal manager class through
		// GUIButtonMethod.
		gui.setCloseMethod(new GUIButtonMethod(plugin.getPortalManager().getClass(), "savePortalsStatic"));

		// Unused slots are filled before opening, so the layout must be complete at this point.
		gui.fillEmptyButtons();

		gui.open();
	    }

	    return true;
	}

	// The portal name is not checked here. The message is only re-sent so that clicking it later
	// runs bungeeLoc for that name.
	if (args.length == 2 && action.equals(Action.showbungeemsg)) {
	    String pName = args[1];

	    RawMessage rm = new RawMessage();

	    rm.add(plugin.getIM(this, "bungeeSet"), "&e" + plugin.getBungeeCordManager().getThisServerName() + ": &6" + pName, "cmi portals bungeeLoc " + pName + " bungee:" + plugin.getBungeeCordManager().getThisServerNameOneWord());
	    rm.show(sender);
	    return true;
	}

	if (args.length == 3 && action.equals(Action.bungeeloc)) {

	    // The work runs 5 ticks later on the main thread, so the location sent is where the player
	    // stands when the task runs.
	    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
		@Override
		public void run() {
		    // Strips the "bungee:" prefix from the third argument, so "bungee:lobby" yields the
		    // server name "lobby".
		    String server = args[2].substring("bungee:".length(), args[2].length());

		    String pName = args[1];

		    // Target server is this one, so set a local teleport location instead
		    if (server.equalsIgnoreCase(CMI.getInstance().getBungeeCordManager().getThisServerNameOneWord())) {
			CMIPortal p = CMI.getInstance().getPortalManager().getByName(args[1]);

			if (p != null) {
			    p.setBungeeLocation(null);
			    p.setBungeeServer(null);
			}

			CMI.getInstance().performCommand(sender, CMI.getInstance().getCommandManager().getLabel() + " portals edit " + args[1] + " location true");

			return;
		    }

		    // For another server, the portal name and the player's current location are passed to
		    // sendPortalSetLocation with that server's name.
		    CMI.getInstance().getBungeeCordManager().sendPortalSetLocation(server, pName, player.getLocation());
		}
	    }, 5L);
	    return true;
	}

	// The four-argument form is portals edit <name> <field> <value>. Most cases break instead of
	// returning, so control continues into the command-list section below with the same arguments,
	// as do unknown field keywords.
	if (args.length == 4 && action.equals(Action.edit)) {
	    CMIPortal p = plugin.getPortalManager().getByName(args[1]);
	    if (p == null) {
		plugin.info(this, sender, "notExist");
		return true;
	    }
	    Boolean state = null;
	    Integer value = null;
	    switch (args[2].toLowerCase()) {
	    case "enabled":
		try {
		    // Boolean.parseBoolean returns true only for "true" in any case, so any other word
		    // such as "yes" gives false.
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		p.setEnabled(state);
		break;
	    case "nextparticle":
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		// The effect changes only when a next effect exists. A null result leaves the current one
		// in place.
		CMIParticle pr = p.getEffect().getNextPartcileEffect();
		if (pr != null)
		    p.setEffect(pr);
		break;
	    case "performcommands":
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		p.setPerformCommandsWithoutTp(state);
		break;
	    case "prevparticle":
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		pr = p.getEffect().getPrevParticleEffect();
		if (pr != null)
		    p.setEffect(pr);
		break;
	    case "particleamount":
		value = p.getParticleAmount();
		try {
		    // A non-numeric value fails Integer.parseInt, prints the stack trace and returns false
		    // without changing the portal.
		    value = Integer.parseInt(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		p.setParticleAmount(value);
		break;
	    case "activationrange":
		value = p.getParticleAmount();
		try {
		    value = Integer.parseInt(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		p.setActivationRange(value);
		// Of all the settings, only activation range triggers recalculateChunks.
		plugin.getPortalManager().recalculateChunks();
		break;
	    case "particlefade":
		value = p.getPercentToHide();
		try {
		    value = Integer.parseInt(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		p.setPercentToHide(value);
		break;
	    case "particles":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		p.setShowParticles(state);
		break;
	    case "teleport":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		// Nothing happens when no teleport location is set. Otherwise the player is teleported
		// with TeleportType.Portal and the inventory is closed.
		Location target = p.getTpLoc();
		if (target != null) {
		    plugin.getTeleportations().teleport(player, target, false, TeleportType.Portal);
		    player.closeInventory();
		}
		break;
	    case "teleportoutside":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		target = p.getArea().getOutsideFreeLoc();
		if (target != null) {
		    plugin.getTeleportations().teleport(player, target, false, TeleportType.Portal);
		    player.closeInventory();
		}
		break;
	    case "location":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		// True stores the player's position and false clears it. Either way the bungee location
		// and server are cleared, so a local target replaces any bungee target.
		if (state) {
		    p.setTpLoc(player.getLocation());
		    plugin.info(this, sender, "locationSet", "[portalName]", p.getName());
		} else
		    p.setTpLoc(null);
		p.setBungeeLocation(null);
		p.setBungeeServer(null);

		plugin.getPortalManager().savePortals();
		break;
	    case "safelocation":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		if (state) {
		    p.setSafeLoc(player.getLocation());
		    plugin.info(this, sender, "locationSet", "[portalName]", p.getName());
		} else
		    p.setSafeLoc(null);
		plugin.getPortalManager().savePortals();
		break;
	    case "remove":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		// Remove returns straight away, which skips the command-list section. The name is still
		// read from the removed object for the message.
		plugin.getPortalManager().removePortal(p);
		plugin.info(this, sender, "removed", "[portalName]", p.getName());
		plugin.getPortalManager().handlePortalVisualizerUpdates();
		player.closeInventory();
		return true;
	    case "redefine":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}

		// Only the presence of a selection is checked here before the portal's area is replaced
		// with it.
		CuboidArea ca = plugin.getSelectionManager().getSelectionCuboid(player);
		if (ca == null) {
		    plugin.sendMessage(sender, LC.Selection_SelectPoints, "[tool]", CMI.getInstance().getConfigManager().getSelectionTool().getRealName());
		    return true;
		}
		p.setArea(ca);

		plugin.getPortalManager().handlePortalVisualizerUpdates();
		break;
	    case "save":
		state = null;
		try {
		    state = Boolean.parseBoolean(args[3]);
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		plugin.getPortalManager().savePortals();
		break;
	    }
	}

	// Handles the portal's command list for the commands, add, remove, moveup and movedown words,
	// and for edit calls that fell through. ListEditor decides from the full args whether to show
	// the list or edit it.
	String commandName = getClass().getSimpleName();

	if (args.length > 1) {
	    CMIPortal p = plugin.getPortalManager().getByName(args[1]);
	    if (p == null) {
		plugin.info(this, sender, "notExist");
		return null;
	    }

	    List<String> entries = p.getCommands();

	    if (ListEditor.showCommandList(args, player, commandName, p.getName(), entries))
		return true;

	    // The portals are saved only when ListEditor reports an edit, not when it only shows the
	    // list.
	    if (ListEditor.processForCommandEditing(args, player, commandName, p.getName(), entries)) {
		CMI.getInstance().getPortalManager().savePortals();
		return true;
	    }

	}

	// Reached when no branch applies, such as new without a name.
	return true;
    }
}
