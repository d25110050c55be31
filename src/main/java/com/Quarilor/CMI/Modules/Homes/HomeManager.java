/*
 * Reads home settings from the config manager and works out how many homes a sender may set. It
 * also builds the paged homes window from a user's homes and picks the respawn location. The
 * window's buttons run the plugin's own home, removehome and homes commands, so teleporting and
 * removal go through the command code rather than this class.
 */
package com.Quarilor.CMI.Modules.Homes;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.utils.SpawnUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Home settings and limits. A player may have Homes.DefaultMax homes, the highest
 * cmi.command.sethome.[amount] node raises it and cmi.command.sethome.unlimited lifts it.
 */
public class HomeManager {

    /**
     * Icons per window page: five rows of nine.
     */
    private static final int PER_GUI_PAGE = 45;
    private final CMI plugin;

    public HomeManager(CMI plugin) {
	this.plugin = plugin;
    }

    public String getDefaultHomeName() {
	return plugin.getConfigManager().getHomesDefaultName();
    }

    public int getMaxHomes(CommandSender sender) {
	// Console and other non-player senders have no limit.
	if (!(sender instanceof Player) || sender.hasPermission("cmi.command.sethome.unlimited"))
	    return Integer.MAX_VALUE;
	int max = plugin.getConfigManager().getHomesDefaultMax();
	PermissionInfo info = plugin.getPermissionsManager().getPermissionInfo((Player) sender, "cmi.command.sethome.");
	// The node only raises the default: with a default of 3, cmi.command.sethome.5 gives 5, while
	// cmi.command.sethome.2 still gives 3.
	if (info != null && info.getMaxValue() != null)
	    max = Math.max(max, info.getMaxValue().intValue());
	return max;
    }

    public boolean isCheckBlockbreak() {
	return plugin.getConfigManager().isHomesCheckBlockBreak();
    }

    public String getHomeNameRegex() {
	return plugin.getConfigManager().getHomesNameRegex();
    }

    public boolean isHomesGui() {
	return plugin.getConfigManager().isHomesGui();
    }

    /**
     * The homes as a window of icons, 45 to a page: a home with a slot (from 1) takes it, the
     * others fill the free ones; a click teleports there, a shift right click removes the home.
     */
    public void openHomeGui(Player player, CMIUser user, int page) {
	// Homes appear in the order the user's map returns them.
	List<CmiHome> homes = new ArrayList<CmiHome>(user.getHomes().values());
	PageInfo pi = new PageInfo(PER_GUI_PAGE, homes.size(), page);
	String label = plugin.getCommandManager().getLabel();
	List<CMIGuiButton> buttons = new ArrayList<CMIGuiButton>();
	// getEnd is treated as inclusive, hence +1, and capped at the list size for the last page.
	for (CmiHome one : homes.subList(pi.getStart(), Math.min(homes.size(), pi.getEnd() + 1))) {
	    // A home without its own icon shows a red bed.
	    CMIGuiButton b = new CMIGuiButton((one.getMaterial() == null ? CMIMaterial.RED_BED : one.getMaterial()).newItemStack());
	    b.setName(plugin.getIM("home", one.isPrivate() ? "listPrivate" : "listNonePrivate") + one.getName());
	    b.addLore(plugin.getIM("home", "click", "[home]", one.getName())).addLore(plugin.getIM("home", "remove"));
	    b.addCommand(label + " home " + one.getName() + " " + user.getName());
	    // A shift right click removes the home and then reopens the list at the same page.
	    b.addCommand(GUIClickType.RightShift, label + " removehome " + one.getName() + " " + user.getName());
	    b.addCommand(GUIClickType.RightShift, label + " homes " + user.getName() + " -p:" + pi.getCurrentPage());
	    // Stored slots count from 1 and GUI slots from 0, so slot 1 becomes 0; null leaves the
	    // placement to addButtons.
	    buttons.add(b.setSlot(one.getSlot() == null ? null : one.getSlot() - 1));
	}
	CMIGui gui = new CMIGui(player);
	gui.setTitle(plugin.getIM("home", "title", "[playerDisplayName]", user.getDisplayName()));
	gui.addButtons(buttons, PER_GUI_PAGE);
	gui.addPagination(pi, label + " homes " + user.getName(), "-p:");
	gui.open();
    }

    /**
     * Where the player comes back after dying: the bed, else the spawn point set for the player,
     * else the world's spawn.
     */
    public Location getReSpawnLocation(Player player) {
	Location loc = player.getBedSpawnLocation();
	if (loc == null)
	    loc = SpawnUtil.getSpawnPoint(player);
	if (loc == null && player.getWorld() != null)
	    loc = player.getWorld().getSpawnLocation();
	return loc;
    }
}
