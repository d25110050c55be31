/*
 * Keeps all warps in memory by lower-case name and mirrors them to Warps.yml. load reads the warp
 * settings from the main config, then fills the map from the file. Every change through addWarp,
 * remove or the editor rewrites the whole file with save. Access checks decide which warps a
 * player sees, and the listing methods feed generateGUI, which builds one page of icon buttons
 * that run the warp command. The editor window rebuilds itself after each click, so it shows the
 * saved state.
 */
package com.Quarilor.CMI.Modules.Warps;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.Modules.Permissions.PermissionInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.list.warp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The warps, kept in Warps.yml: each under its name with its location and creator.
 */
public class WarpManager {

    private final CMI plugin;
    /**
     * LinkedHashMap keeps the order in which names were first added; putting a name that is
     * already there replaces the warp but keeps its place.
     */
    private final Map<String, CmiWarp> warps = new LinkedHashMap<>();

    public WarpManager(CMI plugin) {
	this.plugin = plugin;
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), "Warps.yml");
    }

    /**
     * The warp by name, case ignored; null when there is none.
     */
    public CmiWarp getWarp(String name) {
	return name == null ? null : warps.get(name.toLowerCase());
    }

    /**
     * The warps by lower case name, in the order they were set.
     */
    public Map<String, CmiWarp> getWarps() {
	return warps;
    }

    public void addWarp(CmiWarp warp) {
	// Replaces any warp whose name differs only in case, then rewrites the file.
	warps.put(warp.getName().toLowerCase(), warp);
	save();
    }

    public void remove(CmiWarp warp) {
	warps.remove(warp.getName().toLowerCase());
	save();
    }

    /**
     * The warp's settings as a window: a click with an item on the cursor makes it the icon, the
     * compass moves the warp to the player, a left or right click raises or lowers the GUI slot
     * and the dyes switch the permission and the auto lore. Each change is saved and shown.
     */
    public void openWarpEditor(Player player, CmiWarp warp) {
	CMIGui gui = new CMIGui(player);
	gui.setTitle(warp.getName());
	gui.addLock(GUIManager.InvType.Gui);
	ItemStack icon = warp.getItem();
	// The current icon, or an ender pearl when none is set; it is a copy, so nothing done to it
	// here reaches the warp.
	gui.addButton(new CMIGuiButton(0, icon == null ? CMIMaterial.ENDER_PEARL.newItemStack() : icon).setName(plugin.getIM("editwarp", "placeItem"))
	    .setAction((p, click) -> {
		if (p.getItemOnCursor() != null && p.getItemOnCursor().getType() != Material.AIR) {
		    // setItem stores a copy of the cursor item; an empty cursor or air leaves the icon
		    // unchanged.
		    warp.setItem(p.getItemOnCursor());
		    changed(p, warp);
		}
	    }));
	gui.addButton(new CMIGuiButton(1, CMIMaterial.COMPASS, plugin.getIM("editwarp", "location")).setAction((p, click) -> {
	    warp.setLoc(new CMILocation(p.getLocation()));
	    changed(p, warp);
	}));
	Integer slot = warp.getSlot();
	// Shown from 1 while stored from 0, so slot 4 displays as 5. A left click from not set gives
	// 0, the first slot. A right click from 4 gives 3, and from 0 gives -1, which setSlot stores
	// as not set.
	gui.addButton(new CMIGuiButton(2, CMIMaterial.ITEM_FRAME, plugin.getIM("editwarp", "slot", "[slot]", slot == null ? plugin.getIM("editwarp", "notSet") : slot + 1))
	    .setAction((p, click) -> {
		// Below the first slot it is not set.
		warp.setSlot((slot == null ? -1 : slot) + (click == GUIClickType.Right || click == GUIClickType.RightShift ? -1 : 1));
		changed(p, warp);
	    }));
	gui.addButton(new CMIGuiButton(3, warp.isReqPerm() ? CMIMaterial.LIME_DYE : CMIMaterial.GRAY_DYE, plugin.getIM("editwarp", "permission", "[state]",
	    warp.isReqPerm() ? LC.info_variables_True : LC.info_variables_False)).setAction((p, click) -> {
		warp.setReqPerm(!warp.isReqPerm());
		changed(p, warp);
	    }));
	gui.addButton(new CMIGuiButton(4, warp.isAutoLore() ? CMIMaterial.LIME_DYE : CMIMaterial.GRAY_DYE, plugin.getIM("editwarp", "autoLore", "[state]",
	    warp.isAutoLore() ? LC.info_variables_True : LC.info_variables_False)).setAction((p, click) -> {
		warp.setAutoLore(!warp.isAutoLore());
		changed(p, warp);
	    }));
	// Full, so nothing the player shifts from his own inventory lands in the window.
	gui.fillEmptyButtons();
	gui.open();
    }

    private void changed(Player player, CmiWarp warp) {
	// Saves before reopening so the new editor and the file agree; the editor is built again from
	// the warp rather than patched.
	save();
	openWarpEditor(player, warp);
    }

    public void load() {
	// Settings come first, so they are current even when the file is missing or has no Warps
	// section.
	loadSettings();
	// Cleared before reading, so a reload drops warps that were removed from the file.
	warps.clear();
	if (!getFile().isFile())
	    return;
	ConfigurationSection sec = YamlConfiguration.loadConfiguration(getFile()).getConfigurationSection("Warps");
	if (sec == null)
	    return;
	for (String key : sec.getKeys(false)) {
	    // The stored Name wins over the key because save writes dots in names as underscores in
	    // the key: "spawn.old" sits under spawn_old.
	    CmiWarp w = new CmiWarp(sec.getString(key + ".Name", key));
	    w.setLoc(CMILocation.fromDbString(sec.getString(key + ".Location")));
	    String creator = sec.getString(key + ".Creator");
	    try {
		// A missing or unreadable creator id becomes the server id, which getCreatorName shows as
		// Server.
		w.setCreator(creator == null ? plugin.getServerUUID() : UUID.fromString(creator));
	    } catch (IllegalArgumentException e) {
		w.setCreator(plugin.getServerUUID());
	    }
	    w.setReqPerm(sec.getBoolean(key + ".ReqPerm", false));
	    // Only a whole number counts; anything else leaves the slot unset.
	    w.setSlot(sec.isInt(key + ".Slot") ? sec.getInt(key + ".Slot") : null);
	    w.setAutoLore(sec.getBoolean(key + ".AutoLore", true));
	    w.setItem(iconFromString(sec.getString(key + ".Icon")));
	    // Two entries whose names differ only in case end up as one, and the later key wins.
	    warps.put(w.getName().toLowerCase(), w);
	}
    }

    public void save() {
	// Built empty each time, so the file holds exactly the warps in memory and removed ones vanish
	// from it.
	YamlConfiguration cfg = new YamlConfiguration();
	for (CmiWarp w : warps.values()) {
	    String key = "Warps." + w.getName().replace(".", "_");
	    cfg.set(key + ".Name", w.getName());
	    cfg.set(key + ".Location", CMILocation.toDbString(w.getLoc()));
	    cfg.set(key + ".Creator", w.getCreator() == null ? null : w.getCreator().toString());
	    cfg.set(key + ".ReqPerm", w.isReqPerm());
	    // A null slot or icon leaves the path out, and load then reads it as unset.
	    cfg.set(key + ".Slot", w.getSlot());
	    cfg.set(key + ".AutoLore", w.isAutoLore());
	    cfg.set(key + ".Icon", iconToString(w.getItem()));
	}
	try {
	    cfg.save(getFile());
	} catch (IOException e) {
	    // A failed write is only reported to the console; the map keeps the change.
	    plugin.consoleMessage("&cCan't save " + getFile() + ": " + e);
	}
    }

    private boolean warpRequirePerm = false;
    private int minLenght = 1;
    private int maxLenght = 32;
    private int maxWarpsDefault = 10;
    private boolean warpGUI = true;
    private boolean warpShowCreator = true;
    private boolean guiOnCreation = false;
    /**
     * Warps per GUI page, five rows of nine, with the page buttons below them.
     */
    private static final int PER_GUI_PAGE = 45;

    private void loadSettings() {
	ConfigReader c = plugin.getConfigManager().getConfig();
	// Without a config the fields keep their defaults.
	if (c == null)
	    return;
	c.addComment("Warps.RequirePermission", "Default of setwarp's reqPermission: only players with cmi.command.warp.[warpName] use the warp");
	warpRequirePerm = c.get("Warps.RequirePermission", false);
	c.addComment("Warps.NameLength.Min", "Shortest and longest warp name, colors not counted");
	minLenght = c.get("Warps.NameLength.Min", 1);
	maxLenght = c.get("Warps.NameLength.Max", 32);
	c.addComment("Warps.MaxDefault", "Warps a player may create; cmi.command.setwarp.max.[amount] sets it per player");
	maxWarpsDefault = c.get("Warps.MaxDefault", 10);
	c.addComment("Warps.GUI", "When true, /cmi warp without a name opens a GUI instead of the text list");
	warpGUI = c.get("Warps.GUI", true);
	c.addComment("Warps.ShowCreator", "Shows who created the warp in its list entry and icon");
	warpShowCreator = c.get("Warps.ShowCreator", true);
	c.addComment("Warps.GUIOnCreation", "Opens the warp editor after setwarp");
	guiOnCreation = c.get("Warps.GUIOnCreation", false);
	// Saves the config so the comments added above are kept.
	c.save();
    }

    public boolean isWarpRequirePerm() {
	return warpRequirePerm;
    }

    public int getMinLenght() {
	return minLenght;
    }

    public int getMaxLenght() {
	return maxLenght;
    }

    public boolean isWarpGUI() {
	return warpGUI;
    }

    public boolean isWarpShowCreator() {
	return warpShowCreator;
    }

    public boolean isGUIOnCreation() {
	return guiOnCreation;
    }

    /**
     * How many warps the player created.
     */
    public int getWarpCount(Player player) {
	int count = 0;
	for (CmiWarp one : warps.values())
	    if (player.getUniqueId().equals(one.getCreator()))
		count++;
	return count;
    }

    /**
     * The highest cmi.command.setwarp.max.[amount] the player has, else the default.
     */
    public int getMaxWarps(Player player) {
	PermissionInfo info = plugin.getPermissionsManager().getPermissionInfo(player,
	    PermissionsManager.CMIPerm.command_setwarp_max_$1);
	// Without the permission, or when it carries no number, the Warps.MaxDefault value applies.
	return info != null && info.getMaxValue() != null ? info.getMaxValue().intValue() : maxWarpsDefault;
    }

    /**
     * Whether the player may use the warp: any warp without reqPerm, else with cmi.command.warp.[name].
     */
    public boolean hasAccess(Player player, CmiWarp warp) {
	// The permission is checked against the lower-case name, so a warp named Spawn needs
	// cmi.command.warp.spawn.
	return !warp.isReqPerm() || PermissionsManager.CMIPerm.command_warp_$1.hasPermission(player, warp.getName().toLowerCase());
    }

    /**
     * The warp by name if the player may use it, else null.
     */
    public CmiWarp getWarp(Player player, String name) {
	CmiWarp warp = getWarp(name);
	// A null player skips the access check and gets any existing warp.
	return warp == null || player != null && !hasAccess(player, warp) ? null : warp;
    }

    /**
     * The warps the player may use, in the order they were set.
     */
    public List<CmiWarp> getWarps(Player player) {
	List<CmiWarp> list = new ArrayList<CmiWarp>();
	// A null player gets every warp.
	for (CmiWarp one : warps.values())
	    if (player == null || hasAccess(player, one))
		list.add(one);
	return list;
    }

    /**
     * The warps the player may use that the GUI shows on the page (45 to a page, from 1).
     */
    public List<CmiWarp> getWarps(Player player, int page) {
	List<CmiWarp> all = getWarps(player);
	// With 100 warps, page 2 covers indexes 45 to 89 and page 3 the last ten. A page of 0 or less
	// gives the first page, and a page past the end gives an empty list.
	int from = Math.max(0, (page - 1) * PER_GUI_PAGE);
	if (from >= all.size())
	    return new ArrayList<CmiWarp>();
	return new ArrayList<CmiWarp>(all.subList(from, Math.min(all.size(), from + PER_GUI_PAGE)));
    }

    /**
     * A GUI of one page of warps: warps with a slot take it, the others fill the free ones; a
     * click runs /cmi warp [name]. Several pages take their titles from pageTitles. The page is the one the first warp is on, with page buttons
     * below when there are more.
     */
    public CMIGui generateGUI(Player player, List<CmiWarp> list) {
	List<CmiWarp> all = getWarps(player);
	// The page is worked back from where the first given warp sits in the player's full list:
	// index 50 gives 50 / 45 + 1 = 2. A warp not in it (index -1) or an empty list gives page 1.
	int page = list.isEmpty() ? 1 : Math.max(0, all.indexOf(list.get(0))) / PER_GUI_PAGE + 1;
	PageInfo pi = new PageInfo(PER_GUI_PAGE, all.size(), page);
	CMIGui gui = new CMIGui(player);
	List<String> titles = plugin.getLM().getMessageList("command.warp.info.pageTitles");
	// A page title is used only when there is more than one page and pageTitles has an entry for
	// this page; otherwise the plain warp GUI title is used.
	gui.setTitle(pi.getTotalPages() > 1 && page <= titles.size() ? titles.get(page - 1) : plugin.getIM("warp", "guiTitle"));
	List<CMIGuiButton> buttons = new ArrayList<CMIGuiButton>();
	for (CmiWarp one : list)
	    buttons.add(warpButton(one).setSlot(one.getSlot()));
	gui.addButtons(buttons, PER_GUI_PAGE);
	gui.addPagination(pi, new warp(), "-p:");
	return gui;
    }

    private CMIGuiButton warpButton(CmiWarp warp) {
	ItemStack icon = warp.getItem();
	if (icon == null)
	    icon = CMIMaterial.ENDER_PEARL.newItemStack();
	CMIGuiButton b = new CMIGuiButton(icon);
	if (warp.isAutoLore()) {
	    b.setName(plugin.getIM("warp", "autoLoreName", "[warpName]", warp.getName()));
	    CMILocation l = warp.getLoc();
	    // The creator part is empty when ShowCreator is off or the warp has no creator.
	    String creator = warpShowCreator && warp.getCreator() != null ? plugin.getIM("warp", "creator", "[creator]", warp.getCreatorName()) : "";
	    for (String line : plugin.getLM().getMessageList("command.warp.info.autoLoreFormat", "[worldName]", l == null ? "" : l.getWorldName(), "[x]",
		l == null ? "" : l.getBlockX(), "[y]", l == null ? "" : l.getBlockY(), "[z]", l == null ? "" : l.getBlockZ(), "[creator]", creator)) {
		// Lines that come out empty are dropped, so a format line holding only [creator]
		// disappears when the creator part is empty. A warp without a location leaves its
		// coordinate placeholders blank.
		if (!line.isEmpty())
		    b.addLore(line);
	    }
	}
	// The button runs the plugin's command label followed by warp and the name, the same path as
	// typing it.
	b.addCommand(plugin.getCommandManager().getLabel() + " warp " + warp.getName());
	return b;
    }

    private static String iconToString(ItemStack item) {
	if (item == null)
	    return null;
	ItemMeta meta = item.getItemMeta();
	String name = meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null;
	// Only the material and display name are stored: a diamond named Shop becomes DIAMOND;Shop,
	// and an unnamed one just DIAMOND. Lore and enchantments are not kept.
	return item.getType().name() + (name == null ? "" : ";" + name);
    }

    private static ItemStack iconFromString(String text) {
	if (text == null || text.isEmpty())
	    return null;
	// Split at the first semicolon only, so DIAMOND;Shop;North gives a diamond named Shop;North.
	String[] parts = text.split(";", 2);
	Material m = Material.matchMaterial(parts[0]);
	// An unknown material name gives no icon, and the GUI then uses the ender pearl.
	if (m == null)
	    return null;
	ItemStack item = new ItemStack(m);
	if (parts.length > 1) {
	    ItemMeta meta = item.getItemMeta();
	    if (meta != null) {
		meta.setDisplayName(parts[1]);
		item.setItemMeta(meta);
	    }
	}
	return item;
    }
}
